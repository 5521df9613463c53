/*
 * Gets a request's protocol, the server's result code and the reply data.
 */
package platform.network;

public interface MessageCallback {
	void operate(int protocol, int resultCode, Object data);
}
