/*
 * Receives each action as Object[]{action name, args}, from Platform.doAction before the action
 * runs.
 */
package platform;

public interface Actionable {
	void putAction(Object[] args);
}
