/*
 * Walks the app by synthetic touches from the splash to the device list, its side menu, the add
 * menu, and each device kind's row settings, live view and settings screen. After every step it
 * checks that each listening view on the new screen can be hit. Touches and checks share the
 * faults list: they add entries instead of failing, and the test asserts the list is empty only at
 * the end, so one run reports every unreachable control. open takes the next intent the given
 * activity started, so it must follow the touch that started that screen. settle runs between
 * steps so layouts, posted work and worker replies land before the next measurement.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.db.DatabaseManager;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.velbevo.DoorBellTest;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The way in by touch on a 360 x 740 dp phone: from the splash to the device list, its side menu, the add menu, and
 * each kind's live view with its settings. On each screen every control the code listens to must have a size, lie
 * on the screen (a scroll away at most) and be the view a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = DoorBellTest.WorkerSleep.class)
public class ScreenWalkTest {

    private static final String CAMERA_UID = "WALK000001CAMERAAAAA";
    private static final String NVR_UID = "WALK000002NVRBOXAAAA";
    private static final String DOORBELL_UID = "WALK000003DOORBELLAA";
    private static final String[] UIDS = {CAMERA_UID, NVR_UID, DOORBELL_UID};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by checkControls and touch across all screens and asserted empty only once, at the
     * end of the test.
     */
    private final List<String> faults = new ArrayList<String>();

    @After
    public void tearDown() {
        for (String uid : UIDS) {
            CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
            CPPPPChannelManagement.getInstance().StopPPPP(uid);
            StandInDevices.remove(uid);
        }
        StartTest.resetStatics();
    }

    @Test
    public void everyControlOnTheWayInIsReachedByATouch() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        String[][] devices = {{"Camera", CAMERA_UID, "camera"}, {"Nvr", NVR_UID, "nvr"},
                {"Doorbell", DOORBELL_UID, "doorbell"}};
        for (String[] device : devices) {
            StandInDevices.add(device[1], device[2], "admin");
            // The NVR differs from the other two kinds in two of addDevice's numeric fields; every
            // other field is the same for all three.
            db.addDevice(device[0], device[1], "", "", "admin", "admin", 3, 0, 0, "nvr".equals(device[2]) ? 4 : 0, 0,
                    4, "nvr".equals(device[2]) ? 0 : 1, 0, 0);
        }
        final MainActivity main = StartTest.startMain(StartTest.startSplash());
        final ListView list = StartTest.deviceList(main);
        assertTrue(StartTest.waitFor(new StartTest.Condition() {
            public boolean done() {
                return list.getChildCount() == UIDS.length;
            }
        }));
        checkControls("device list", main.getWindow().getDecorView());

        // the side menu
        touch(main.getWindow().getDecorView(), main.findViewById(R.id.left_ll));
        // Touching left_ll must open the sliding menu; only the menu fragment's view is then
        // checked.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        checkControls("side menu", main.getmFrag().getView());
        touch(main.getWindow().getDecorView(), main.findViewById(R.id.velbevo_about));
        open("about", main);
        // The menu is closed before the add button on the list screen is touched, and settle lets
        // that finish.
        main.showContent();
        settle();

        // the add menu and its first step
        touch(main.getWindow().getDecorView(), main.findViewById(R.id.right_ll));
        // The add menu is a dialog, not an activity, so it is taken from ShadowDialog and its own
        // decor view is both checked and touched.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the add menu shows", menu.isShowing());
        View dialogRoot = menu.getWindow().getDecorView();
        ListView items = findList(dialogRoot);
        checkControls("add menu", dialogRoot);
        // The first item must start the add flow, pinned below to AddNvrOrIPCActivity.
        touch(dialogRoot, items.getChildAt(0));
        Activity add = open("add a camera", main);
        assertEquals("com.velbevo.AddNvrOrIPCActivity", add.getClass().getName());

        // each kind's live view and its settings, and the row's own settings
        String[] settings = {"com.sylato.DeviceIpcSettingActivity", "com.sylato.DeviceSettingActivity", null};
        // settings[i] is the screen expected from the live view's right_image for UIDS[i]; null
        // for the doorbell, whose live view is not followed further.
        for (int i = 0; i < UIDS.length; i++) {
            // rowOf gives an adapter position, and subtracting the first visible position turns it
            // into a child index, since the ListView only holds children for visible rows.
            View row = list.getChildAt(StartTest.rowOf(list, UIDS[i]) - list.getFirstVisiblePosition());
            touch(main.getWindow().getDecorView(), row.findViewById(R.id.item_camera_setting_iv));
            open("row settings of " + UIDS[i], main);
            // Touching the row itself, not its settings icon, starts the live view.
            touch(main.getWindow().getDecorView(), row);
            Activity live = open("live view of " + UIDS[i], main);
            if (settings[i] != null) {
                touch(live.getWindow().getDecorView(), live.findViewById(R.id.right_image));
                Activity setting = open("settings of " + UIDS[i], live);
                assertEquals(settings[i], setting.getClass().getName());
            }
        }
        assertTrue("controls out of reach: " + faults, faults.isEmpty());
    }

    /** Opens the screen the last touch started and checks its controls. */
    private Activity open(String name, Activity from) throws Exception {
        // getNextStartedActivity takes the oldest intent not yet taken, so a screen started
        // earlier and never opened would be returned here instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(name + " opens", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The started intent is passed through so the screen sees its extras; setup brings it to
        // resumed and visible, so its views are laid out before they are measured.
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        checkControls(name, screen.getWindow().getDecorView());
        return screen;
    }

    /**
     * For each collected control: zero size is a fault; otherwise it is scrolled into view, and
     * its centre must lie inside the window, and a hit there must land on the control, one of its
     * ancestors or one of its descendants.
     */
    private void checkControls(String screen, View root) {
        List<View> controls = new ArrayList<View>();
        collect(root, controls);
        assertTrue(screen + " has controls", controls.size() > 0);
        // The root view's size bounds the window-relative coordinates, and hits are tested against
        // everything drawn in it, so a view covering the control is caught.
        View window = root.getRootView();
        for (View control : controls) {
            String name = screen + ": " + context.getResources().getResourceEntryName(control.getId());
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(name + " is 0 px");
                continue;
            }
            // With immediate true, the enclosing scrolling parents are asked to bring the whole
            // control into view, which is the "a scroll away at most" the class allows.
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            settle();
            int[] at = centre(control);
            if (at[0] < 0 || at[1] < 0 || at[0] >= window.getWidth() || at[1] >= window.getHeight()) {
                faults.add(name + " is off the screen");
            } else if (!reaches(hit(window, at[0], at[1]), control)) {
                faults.add(name + " is not reached by a touch");
            }
        }
    }

    /** The views the code listens to, on the screen as the user sees it. */
    private void collect(View view, List<View> out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view counts only when it has an id, which getResourceEntryName needs, and either a
        // click listener or, for an AdapterView, an item click listener.
        if (view.getId() != View.NO_ID && (view.hasOnClickListeners()
                || view instanceof AdapterView && ((AdapterView<?>) view).getOnItemClickListener() != null)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view a touch at (x, y) of the window goes to: the top clickable one. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) {
            return null;
        }
        // Children are tried last to first because later children draw on top; an AdapterView is
        // not entered and is the target itself, matching how collect lists it.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = hit(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A non-clickable view with no clickable child under the point yields null, so the
        // parent's loop goes on to the children drawn below it.
        return view.isClickable() || view instanceof AdapterView ? view : null;
    }

    /**
     * True when the control is the hit view, an ancestor of it (a touch bubbling up to a listening
     * parent) or a descendant of it (a clickable wrapper taking the touch); a null hit gives
     * false.
     */
    private static boolean reaches(View hit, View control) {
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        for (View v = control; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == hit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses integer halves: a 101 x 41 view at (20, 700) gives (70, 720).
     */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** A finger down and up at the middle of a view, sent to its window. */
    private void touch(View window, View view) {
        // A zero-size view can't be hit by a finger, so it is recorded as a fault and clicked
        // directly, letting the walk go on to the next screen.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // Rows have no id, hence "a row" instead of an entry name.
            faults.add((view.getId() == View.NO_ID ? "a row"
                    : context.getResources().getResourceEntryName(view.getId())) + " can't be touched");
            view.performClick();
            settle();
            return;
        }
        int[] at = centre(view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        // Both events share the down time, and the up comes 50 ms later, well short of a long
        // press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0);
        // Sent to the window root so the events pass through every parent's touch handling, as a
        // real touch would.
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /**
     * Depth-first; returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void settle() {
        // Moves the paused main looper 600 ms on to run delayed posts, sleeps 100 ms of real time
        // so worker threads can post replies, then runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
