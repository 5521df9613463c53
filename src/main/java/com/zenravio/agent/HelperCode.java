/*
 * State codes that callbacks compare against: SUCCESS is 0, FAIL is 1.
 */
package com.zenravio.agent;

public class HelperCode {
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
}
