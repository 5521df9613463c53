package com.sdk.base.model;

/** Handed to SdkInterface.pay; the agent reads the payment from platform.curArgs. */
public class NPCPayInfo {
}
