package object.p2pipcam.data;

/** Wi-Fi names chosen while adding a device, shared between the set-up screens. */
public class WifiSettingsHolder {
	/** Wi-Fi the phone should give to the device. */
	public static String wifiSsid = "";
	/** The device's own access point. */
	public static String deviceApSsid = "";
	/** Wi-Fi picked in the list of networks. */
	public static String ssid = "";
	/** Access point the phone joined to reach the device. */
	public static String apSsid = "";
}
