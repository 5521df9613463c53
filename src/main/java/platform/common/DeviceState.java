/*
 * One shared, mutable static string, gpid, that starts empty.
 */
package platform.common;

public class DeviceState {
	public static String gpid = "";
}
