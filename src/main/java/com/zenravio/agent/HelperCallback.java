/*
 * Callback that receives a step's state code and its result data.
 */
package com.zenravio.agent;

public interface HelperCallback {
	void callback(int state, Object params);
}
