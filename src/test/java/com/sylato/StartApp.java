/*
 * Prints what the app shows right after launch, for a person to read rather than for assertions.
 * start points the app's static update and launch-info URL fields at a local UpdateServer, then
 * launch seeds the device database, builds SplashActivity and then whichever activity it started
 * with that intent. printMain reports a MainActivity, and printTexts dumps the text of any other
 * screen. The server is stopped in a finally block even when launching throws, and the main looper
 * is drained with idle() after each step so posted work runs before views are read.
 */
package com.sylato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.standin.UpdateServer;
import com.wise.brasalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.List;

/**
 * Starts the app under Robolectric: the stand-in devices (setting "standin.devices", default: a camera, an NVR,
 * a doorbell, a finger lock and a speaker) are added to the phone's device list, SplashActivity is launched and
 * followed to the screen it opens, and what that screen shows is printed. The stand-in app-update server runs on
 * 127.0.0.1 meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Every report line goes through this one stream.
     */
    private final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app-update / launch-picture server the main screen asks at start
        UpdateServer server = new UpdateServer(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME, 1, "1.0.0", "");
        // The three URL fields below are static, so they must be set from the returned base before
        // any activity is built; otherwise they keep whatever value they already held.
        String base = server.start(0);
        UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL = base + "/android/update/cn/version.txt";
        UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT = base + "/android/update/version.txt";
        UbiaApplication.LAUNCH_AND_PRODUCT_INFO_TXT_URL = base + "/android/launch_product.txt";
        try {
            launch(context);
        } finally {
            server.stop();
        }
    }

    private void launch(Context context) throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        List<StandInDevice> devices = StandInDevices.all();
        // Each name is the kind name with its first letter upper-cased, so KIND_DOORBELL gives
        // "doorbell" and then "Doorbell". For an NVR the tenth argument is its channel count and
        // the thirteenth is 0; every other kind passes 0 and 1 there.
        for (StandInDevice device : devices) {
            String kind = kindName(device.kind);
            db.addDevice(Character.toUpperCase(kind.charAt(0)) + kind.substring(1), device.uid, "", "", "admin",
                    device.getPassword(), 3, 0, 0, device.kind == StandInDevice.KIND_NVR ? device.channels.size() : 0,
                    0, 4, device.kind == StandInDevice.KIND_NVR ? 0 : 1, 0, 0);
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Robolectric returns null here when the splash started nothing, and then getComponent()
        // throws and the run fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        out.println("Launcher: " + SplashActivity.class.getName() + " -> " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        idle();

        // Only MainActivity gets the structured report; any other screen is dumped as plain text.
        if (screen instanceof MainActivity) {
            printMain((MainActivity) screen);
        } else {
            out.println("Screen: " + cls.getName());
            printTexts(screen.getWindow().getDecorView(), "  ");
        }
    }

    private void printMain(MainActivity main) throws InterruptedException {
        final ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        final String connecting = main.getString(R.string.ZhengZaiLianJie);
        // let the devices connect (at most 15 s)
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            boolean settled = true;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (connecting.equals(text(list, i, R.id.item_camera_status_tv))) {
                    settled = false;
                }
            }
            if (settled) {
                break;
            }
            // idle() only runs work already posted to the main looper, so the sleep gives the
            // device threads time to post more.
            Thread.sleep(100);
        }
        // One last drain so anything posted during the final sleep reaches the views before they
        // are printed.
        idle();

        // The title and bottom bar are looked up in MainCameraFragment's own view, not through the
        // activity.
        View page = MainCameraFragment.getInstance().getView();
        out.println("Screen: " + main.getClass().getName() + " (side menu + device list)");
        out.println("Title: " + ((TextView) page.findViewById(R.id.title)).getText());
        out.println("Devices (" + list.getAdapter().getCount() + "):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The name is padded to 10 characters and the uid to 22, so a name "Camera" prints as
            // "Camera" followed by four spaces, then the uid column.
            out.println(String.format("  %-10s %-22s %s", text(list, i, R.id.item_camera_name_tv),
                    text(list, i, R.id.item_camera_uid_tv), text(list, i, R.id.item_camera_status_tv)));
        }
        StringBuilder tabs = new StringBuilder();
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.main_bottom_bar_ll);
        // Only visible tabs are listed, and " | " goes only between entries, so two visible tabs
        // labelled A and B give "A | B". trim() removes only the outer newlines, so a tab holding
        // two texts keeps a newline inside its label.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                StringBuilder label = new StringBuilder();
                collectTexts(bar.getChildAt(i), label);
                tabs.append(tabs.length() == 0 ? "" : " | ").append(label.toString().trim());
            }
        }
        out.println("Bottom bar: " + tabs);
        StringBuilder menu = new StringBuilder();
        collectTexts(main.getmFrag().getView(), menu);
        // Each newline from collectTexts becomes ", ", which turns the menu's entries into one
        // line.
        out.println("Side menu: " + menu.toString().trim().replace("\n", ", "));
    }

    private static String text(ListView list, int position, int id) {
        // Rows are taken from the adapter rather than from the ListView's children, so a row that
        // is not laid out on screen can still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void collectTexts(View view, StringBuilder sb) {
        // Returning here skips the whole subtree, so a visible child of a hidden parent is never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the others are appended depth-first, one per line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private void printTexts(View view, String indent) {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        // When nothing was collected the buffer is empty, and "".split("\n") yields one empty
        // string, so a single line holding only the indent is printed.
        for (String line : sb.toString().split("\n")) {
            out.println(indent + line);
        }
    }

    /**
     * Any kind not listed here, the camera kind included, maps to "camera".
     */
    private static String kindName(int kind) {
        switch (kind) {
            case StandInDevice.KIND_NVR:
                return "nvr";
            case StandInDevice.KIND_DOORBELL:
                return "doorbell";
            case StandInDevice.KIND_LOCK:
                return "lock";
            case StandInDevice.KIND_SPEAKER:
                return "speaker";
            default:
                return "camera";
        }
    }

    /**
     * Runs the tasks already queued on Robolectric's main looper; it does not wait for background
     * threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
