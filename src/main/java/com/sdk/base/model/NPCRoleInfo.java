package com.sdk.base.model;

/** Handed to submitGameInfo and onLevelUP; the agent reads the role from platform.curArgs. */
public class NPCRoleInfo {
}
