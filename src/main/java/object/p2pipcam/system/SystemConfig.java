package object.p2pipcam.system;

/** Settings shared between screens for the running app (held in memory only). */
public class SystemConfig {
	/** The add-device flow was started from the QR code guide. */
	public static boolean isFromCaptureGuide = false;
	/** Alarm notifications not yet seen. */
	public static int notificationCount = 0;
	/** Wi-Fi a device in AP mode is about to be moved to. */
	public static String pendingApSsid = "";
	public static String pendingApPassword = "";
	/** Time (UTC seconds) of the last push message taken. */
	public static int pushTimeUtc = 0;
	/** The help screen shows the QR code help instead of the set-up guide. */
	public static boolean showQrCodeHelp = false;
	/** UID of the device being shared. */
	public static String uid = "";
}
