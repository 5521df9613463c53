package com.zenravio.agent;

/** Receives the platform's results: 2 success, 3 failure; data is an Object[] or null. */
public interface NpcMsgHandler {
	void handle(int type, Object data);
}
