/*
 * Drives the app's account, lock and sharing screens under Robolectric against a local HTTP
 * account server started for each test and against simulated devices registered in StandInDevices,
 * then checks both what the screens show and what changed on the server or device. setUp points
 * the three server URL statics in the app at that server and clears the shared device list, and
 * tearDown stops device connections and the server and restores the static flags it changed, so
 * each test begins from the same state. Activities are started through tracked controllers, and
 * list rows are built straight from their adapters because nothing lays the views out. Replies
 * arrive on server and device threads, so waitFor polls a condition while moving the main looper's
 * clock on.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInLock;
import com.sylato.bean.DoorBellLog;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.http.HttpClient;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.FingerLockUserManagerCallback;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.manager.callbackif.FingerLockUserManagerInterface;
import com.sylato.bean.FingerLockBean;
import com.velbevo.DoorBellLiveActivity;
import com.velbevo.DoorBellTest;
import com.sylato.standin.AccountServer;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.FingerLockUtils;
import com.sylato.util.PreferenceUtil;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Account sign-in against the stand-in account server, and a stand-in finger lock opened from the device list:
 * its users (list, add, enrol a fingerprint, delete), opening it, sharing it by QR code and approving the new user.
 */
@RunWith(RobolectricTestRunner.class)
// the doorbell screen's status poll sleeps on a worker thread as on a phone
@Config(shadows = DoorBellTest.WorkerSleep.class)
public class SmartLockTest {

    /**
     * The lock's UID is used to register the simulated device, to write its database row, and to
     * find it in MainCameraFragment.DeviceList and in the device list's rows, so every lookup
     * depends on this exact string.
     */
    static final String LOCK_UID = "LOCK000001FINGERLOCK";
    /**
     * The same password goes to StandInDevices.add and to the database row, so the connection the
     * app opens uses a password the device accepts.
     */
    static final String LOCK_PASSWORD = "lock1234";
    /**
     * This number is the key under which the server stores accounts and verification codes, and
     * the login and register screens receive it as the account.
     */
    static final String MOBILE = "13800138000";

    private Context context;
    /**
     * A fresh server is created for each test, so accounts, codes, shares and issued lock
     * passwords never leak from one test into the next.
     */
    private AccountServer server;
    /**
     * addLock and some tests overwrite UbiaApplication.versionNameSub, which is static and
     * outlives the test, so setUp saves it here and tearDown puts it back.
     */
    private String savedBrand;
    /**
     * Every activity started through start() is recorded here so tearDown can drive it through
     * pause, stop and destroy; destroy() removes its entry first so it is not torn down twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // The application context serves for string lookups, for building intents and for the
        // database helpers.
        context = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        // Port 0 lets the server choose a free port. The returned base is then the prefix of every
        // URL below, each with its own path segment so the server can tell the APIs apart.
        String base = server.start(0);
        EyedotRegisteredUtil.SERVER_URL = base + "eyedot/";
        HttpClient.BASE_URL = base + "api/";
        FingerLockUtils.SERVER_URL = base + "v2/";
        // The login token is static, so it is cleared to keep a token from an earlier test from
        // making screens act signed in. The first test checks that it becomes non-empty only after
        // its own login.
        EyedotRegisteredUtil.mLoginToken = "";
        savedBrand = UbiaApplication.versionNameSub;
        // The device list lives in static fields that survive between tests in the same process,
        // so it is cleared before each test as well as after it.
        resetList();
    }

    @After
    public void tearDown() {
        // Controllers are torn down in the order they were started; one whose activity already
        // finished throws and is skipped.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() instanceof MainActivity) {
                continue; // its onDestroy ends the process
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // The app's connection to the lock is stopped before the device is removed, so no
        // connection thread keeps talking to a device that is gone. This runs even in tests that
        // never added the lock.
        CPPPPIPCChannelManagement.getInstance().StopPPPP(LOCK_UID);
        StandInDevices.remove(LOCK_UID);
        server.stop();
        // These statics are changed by tests: the brand by addLock and some tests, and the HTTP
        // login flag by signing in.
        UbiaApplication.versionNameSub = savedBrand;
        UbiaApplication.isHttpLogin = false;
        resetList();
    }

    private static void resetList() {
        // MainCameraFragment holds its fragment, both lists and the loaded flag in static fields.
        // Clearing them makes MainActivity load the list again from its own sources in the next
        // test.
        MainCameraFragment.mainCameraFragment = null;
        MainCameraFragment.DeviceList.clear();
        MainCameraFragment.DeviceList_SearchHistory.clear();
        MainCameraFragment.mCameraLoaded = false;
    }

    /* ------------------------------------------------------------------ account */

    @Test
    public void registerThenLogInWithRememberedPassword() throws Exception {
        // With no intent, start() uses buildActivity without extras, as a launcher start would.
        final SmartLockRegisteredActivity register = start(SmartLockRegisteredActivity.class, null);
        type(register, R.id.login_account_edit, MOBILE);
        click(register, R.id.send_code_tv);
        // The send-code click posts to the server on another thread, so the test polls until the
        // server has recorded a code for the number; that code is then typed back into the form.
        assertTrue("the server got a verification code request", waitFor(new Condition() {
            public boolean done() {
                return server.getVerificationCode(MOBILE) != null;
            }
        }));
        type(register, R.id.yzm_edit, server.getVerificationCode(MOBILE));
        type(register, R.id.nickname_edit, "Lily");
        type(register, R.id.email_edit, "lily@example.com");
        type(register, R.id.pwd_edit, "pass1234");
        // Registration succeeds only with the code the server issued, and the screen finishing is
        // the sign that the server accepted it.
        click(register, R.id.login_tv);
        assertTrue("registered: the screen closes", waitFor(new Condition() {
            public boolean done() {
                return register.isFinishing();
            }
        }));
        // Toasts are compared with resource strings, so the test does not depend on which language
        // the strings are in.
        assertEquals(context.getString(R.string.ZhuCeChengGong), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.getAccount(MOBILE));
        assertEquals("Lily", server.getAccount(MOBILE).nickName);

        final SmartLockLoginActivity login = start(SmartLockLoginActivity.class, null);
        type(login, R.id.login_account_edit, MOBILE);
        type(login, R.id.pwd_edit, "pass1234");
        // Remember is ticked before logging in. The third start of the login screen below checks
        // that both fields were filled from what the first login stored.
        click(login, R.id.remember_ll);
        click(login, R.id.login_tv);
        assertTrue("logged in: on to the main screen", waitFor(new Condition() {
            public boolean done() {
                return login.isFinishing();
            }
        }));
        // Robolectric only records the start of the main screen, and getNextStartedActivity reads
        // that intent from the login screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.DengLuChengGong), ShadowToast.getTextOfLatestToast());
        assertFalse(EyedotRegisteredUtil.mLoginToken.isEmpty());

        // the next start shows the remembered account and password
        SmartLockLoginActivity again = start(SmartLockLoginActivity.class, null);
        assertEquals(MOBILE, text(again, R.id.login_account_edit));
        assertEquals("pass1234", text(again, R.id.pwd_edit));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheScreensMessages() throws Exception {
        server.addAccount(MOBILE, "Lily", "lily@example.com", "pass1234");
        // The stored account and password are cleared so the fields start empty; otherwise a login
        // remembered earlier could fill them and the empty-field checks would not run.
        PreferenceUtil.getInstance().putString(com.sylato.base.Constants.LOGIN_USER_ACCOUNT_AND_PWD, "");
        final SmartLockLoginActivity login = start(SmartLockLoginActivity.class, null);

        // With both fields empty the account message comes first. After the account is typed the
        // password message comes, and the request list confirms that neither click reached the
        // server.
        click(login, R.id.login_tv);
        assertEquals(context.getString(R.string.QingShuRuShouJiHao), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account_edit, MOBILE);
        click(login, R.id.login_tv);
        assertEquals(context.getString(R.string.QingShuRuMiMa), ShadowToast.getTextOfLatestToast());
        assertFalse("nothing was sent for an empty field", server.getRequests().contains("/eyedot/login"));

        // The account exists but the password does not match, so the server refuses: the screen
        // stays open and no next activity is recorded.
        type(login, R.id.pwd_edit, "wrong-password");
        click(login, R.id.login_tv);
        final String wrongPassword = context.getString(R.string.DengLuMiMaCuoWu);
        assertTrue("the wrong password is refused", waitFor(new Condition() {
            public boolean done() {
                return wrongPassword.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An unknown number with the same wrong password gets a different message, so the server's
        // two refusals show as two different toasts.
        type(login, R.id.login_account_edit, "13900139000");
        click(login, R.id.login_tv);
        final String noUser = context.getString(R.string.DengLuYongHuBuCunZ);
        assertTrue("an unknown account is refused", waitFor(new Condition() {
            public boolean done() {
                return noUser.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(login.isFinishing());
    }

    @Test
    public void newPasswordWithVerificationCode() throws Exception {
        server.addAccount(MOBILE, "Lily", "lily@example.com", "old-pass");
        final SmartLockNewPasswordActivity screen = start(SmartLockNewPasswordActivity.class, null);
        type(screen, R.id.login_account_edit, MOBILE);
        click(screen, R.id.send_code_tv);
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return server.getVerificationCode(MOBILE) != null;
            }
        }));
        // This code is one the test expects the server to refuse. The password check after the
        // failure toast confirms that nothing changed on the account.
        type(screen, R.id.yzm_edit, "000000");
        type(screen, R.id.new_pwd_edit, "new-pass");
        click(screen, R.id.registered_tv);
        final String failed = context.getString(R.string.CaoZuoShiBai);
        assertTrue("a wrong code is refused", waitFor(new Condition() {
            public boolean done() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals("old-pass", server.getAccount(MOBILE).password);

        // The retry on the same screen uses the code the server recorded, and finishing the screen
        // marks success before the password is checked.
        type(screen, R.id.yzm_edit, server.getVerificationCode(MOBILE));
        click(screen, R.id.registered_tv);
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return screen.isFinishing();
            }
        }));
        assertEquals("new-pass", server.getAccount(MOBILE).password);
    }

    /* ------------------------------------------------------------------ the lock's users */

    @Test
    public void lockFromDeviceListListsAddsEnrolsAndDeletesUsers() throws Exception {
        // The device and its database row exist before MainActivity starts, since the main screen
        // loads its list when it is created.
        final StandInDevice lock = addLock();
        MainActivity main = startMainWithLockOnline();

        Activity management = openSmartLockFromMenu(main);
        // The management screen only records the start of the users screen, and the test launches
        // that screen itself with the recorded intent.
        click(management, R.id.smartlock_user_management_rel);
        Intent usersIntent = shadowOf(management).getNextStartedActivity();
        assertEquals(FingerLockUseManagerActivity.class.getName(), usersIntent.getComponent().getClassName());
        final FingerLockUseManagerActivity users = start(FingerLockUseManagerActivity.class, usersIntent);
        final RecyclerView list = (RecyclerView) users.findViewById(R.id.swipe_recycleview);
        // The lock starts with two users. The row names must equal lock.lock.userNames() in the
        // same order.
        assertTrue("the lock's users are listed", waitFor(new Condition() {
            public boolean done() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));
        assertEquals(lock.lock.userNames(), rowTexts(list, R.id.fingerlock_name_tv));

        // a new user: name it, the lock adds it and the user's page opens
        click(users, R.id.smartlock_share_user_rel);
        // The name prompt is a plain Dialog, so it is fetched as the latest dialog instead of
        // through the activity.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.gateway_name_et)).setText("Guest");
        nameDialog.findViewById(R.id.name_change_ok).performClick();
        assertTrue("the lock added the user", waitFor(new Condition() {
            public boolean done() {
                // The test waits for both the recorded start of the detail page and the third row;
                // waiting for only one could read the list before it refreshed.
                return shadowOf(users).peekNextStartedActivity() != null && list.getAdapter().getItemCount() == 3;
            }
        }));
        assertTrue(lock.lock.userNames().contains("Guest"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(rowTexts(list, R.id.fingerlock_name_tv).contains("Guest"));
        Intent detailIntent = shadowOf(users).getNextStartedActivity();
        assertEquals(FingerLockUseLockDetailManagerActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail page receives the new user as a serializable FingerLockBean extra under the
        // key "FingerLockBean", and its name must be the one typed.
        assertEquals("Guest", ((FingerLockBean) detailIntent.getSerializableExtra("FingerLockBean")).getName());

        // enrol an unlock fingerprint for the new user
        final FingerLockUseLockDetailManagerActivity detail = start(FingerLockUseLockDetailManagerActivity.class,
                detailIntent);
        assertEquals("Guest", text(detail, R.id.smartlock_name_edit));
        // The enrol click goes to the lock, which assigns the finger an id. The wait needs both
        // the success toast and one row in the finger list.
        click(detail, R.id.new_normallock_ll);
        final String enrolled = context.getString(R.string.LuRuChengGong);
        assertTrue("the lock enrolled a finger", waitFor(new Condition() {
            public boolean done() {
                return enrolled.equals(ShadowToast.getTextOfLatestToast())
                        && ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount() == 1;
            }
        }));
        // The first finger id stored in the lock's record for the new user must be above zero,
        // which means a finger was really assigned.
        assertTrue(StandInLock.fingerIds(lock.lock.user("Guest"))[0] > 0);
        ListView fingers = (ListView) detail.findViewById(R.id.list);
        // The first finger's row label is the resource string with the number 1 appended.
        assertEquals(context.getString(R.string.KaiSuoZhiWen) + 1,
                ((TextView) fingers.getAdapter().getView(0, null, fingers).findViewById(R.id.tv_name)).getText().toString());

        // back on the list: swipe the row open and delete the user
        destroy(detail);
        // Once the detail page is destroyed, a pause and resume of the users screen stands for
        // coming back to it, and the wait expects all three rows after that.
        controllerOf(users).pause().resume();
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return list.getAdapter().getItemCount() == 3;
            }
        }));
        int row = rowTexts(list, R.id.fingerlock_name_tv).indexOf("Guest");
        // bind makes a fresh view holder for the row, because nothing lays out the RecyclerView in
        // the test and no holder exists on screen.
        RecyclerView.ViewHolder holder = bind(list, row);
        holder.itemView.findViewById(R.id.tv_delete).performClick();
        // The confirm popup is a PopupWindow, which ShadowDialog does not track, so it is read
        // from the activity's private field.
        PopupWindow confirm = ReflectionHelpers.getField(users, "popupWindow_group_d");
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.popup_create_group_create_d).performClick();
        final String deleted = context.getString(R.string.ShanChuChengGong);
        assertTrue("the lock deleted the user", waitFor(new Condition() {
            public boolean done() {
                // Both the delete toast and the row count of two are needed before the lock's own
                // user list is checked.
                return deleted.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 2;
            }
        }));
        assertFalse(lock.lock.userNames().contains("Guest"));
        assertFalse(rowTexts(list, R.id.fingerlock_name_tv).contains("Guest"));
    }

    @Test
    public void aLockUserRenamedToAShorterNameHasOnlyTheNewName() throws Exception {
        // The wait, the lookup of the row named "Family" and the exact list assertion show that
        // after a rename to a shorter name the lock keeps only the new name, with no tail left
        // from the old one.
        final StandInDevice lock = addLock();
        Activity management = openSmartLockFromMenu(startMainWithLockOnline());
        click(management, R.id.smartlock_user_management_rel);
        FingerLockUseManagerActivity users = start(FingerLockUseManagerActivity.class,
                shadowOf(management).getNextStartedActivity());
        final RecyclerView list = (RecyclerView) users.findViewById(R.id.swipe_recycleview);
        assertTrue("the lock's users are listed", waitFor(new Condition() {
            public boolean done() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));
        int row = rowTexts(list, R.id.fingerlock_name_tv).indexOf("Family");
        // A click on the row's swipe_menu view opens the user's page, whose start is recorded and
        // then launched by hand.
        bind(list, row).itemView.findViewById(R.id.swipe_menu).performClick();
        FingerLockUseLockDetailManagerActivity detail = start(FingerLockUseLockDetailManagerActivity.class,
                shadowOf(users).getNextStartedActivity());
        click(detail, R.id.btn_edit);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.gateway_name_et)).setText("Fam");
        nameDialog.findViewById(R.id.name_change_ok).performClick();
        final String changed = context.getString(R.string.XiuGaiChengGong);
        assertTrue("the lock renamed the user", waitFor(new Condition() {
            public boolean done() {
                return changed.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Arrays.asList compares the order and exact names, so any trailing bytes left from the
        // longer name would fail the test.
        assertEquals(java.util.Arrays.asList("Owner", "Fam"), lock.lock.userNames());
    }

    @Test
    public void weekDaysOfALockUserAreSetOnTheLock() throws Exception {
        final StandInDevice lock = addLock();
        startMainWithLockOnline();
        // The bean is filled from the lock's raw record for the user, the same data the user's
        // page would pass on.
        FingerLockBean family = new FingerLockBean();
        family.setData(lock.lock.user("Family"));
        // as the user's page starts it
        final SmartLockSelectFingerLockAgingTimeActivity aging = start(SmartLockSelectFingerLockAgingTimeActivity.class,
                new Intent(context, SmartLockSelectFingerLockAgingTimeActivity.class)
                        .putExtra("FingerLockBean", family)
                        .putExtra("mDeviceInfo", MainCameraFragment.getexistDevice(LOCK_UID)));
        // getexistDevice returns an entry only after startMainWithLockOnline has filled the list,
        // so that call must come first.
        click(aging, R.id.repeat_rl);
        // The days popup is a PopupWindow kept in a private field, so it is read through
        // reflection.
        PopupWindow days = ReflectionHelpers.getField(aging, "mRepeatTimePopWindow");
        assertTrue(days.isShowing());
        ListView list = (ListView) days.getContentView().findViewById(R.id.repeat_time_lv);
        assertEquals(7, list.getAdapter().getCount());
        // every day is ticked: untick Saturday and Sunday
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        // Rows 5 and 6 of the seven-row list are clicked, toggling the last two days off before
        // confirming.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        days.getContentView().findViewById(R.id.comfirm_tv).performClick();
        assertTrue("the lock keeps the days", waitFor(new Condition() {
            public boolean done() {
                // The wait is for byte 125 of the lock's record for the user to hold the value
                // this test expects for the chosen days.
                return lock.lock.user("Family")[125] == 0x3e;
            }
        }));
        final String changed = context.getString(R.string.XiuGaiChengGong);
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return changed.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        String[] week = context.getResources().getStringArray(R.array.week_zhou_time);
        String shown = text(aging, R.id.repeat_tv);
        // The shown text must contain the first and fifth day names and not the seventh. The
        // assertion message is the shown text, so a failure prints it.
        assertTrue(shown, shown.contains(week[0]) && shown.contains(week[4]) && !shown.contains(week[6]));
    }

    @Test
    public void lockOpensAndLogsIt() throws Exception {
        final StandInDevice lock = addLock();
        startMainWithLockOnline();
        // The anonymous callbacks can only capture final variables, so one-element arrays carry
        // results from the callback threads back to the test.
        final boolean[] opened = new boolean[1];
        // Only openLockCallback records anything; the other members are left empty because this
        // test only opens the lock.
        FingerLockUserManagerCallback.getInstance().setCallback(new FingerLockUserManagerInterface() {
            public void getFingerLockUsersList(boolean isEnd, FingerLockBean bean) {
            }

            public void delFingerLockUser(boolean isSuccess) {
            }

            public void editFingerLockUser(boolean isSuccess) {
            }

            public void addFingerLockUser(boolean isSuccess, int index) {
            }

            public void openLockCallback(boolean isSuccess) {
                opened[0] = isSuccess;
            }
        });
        final List<DoorBellLog> logs = new ArrayList<DoorBellLog>();
        final boolean[] logsEnd = new boolean[1];
        // getFingerLockLogs is called once for each log entry and then once with isEnd set.
        // Entries before the end are collected, and the end call stops the wait.
        DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface() {
            public void getDoorBellLog(boolean success, boolean isEnd, DoorBellLog log) {
            }

            public void getFingerLockLogs(boolean success, boolean isEnd, DoorBellLog log) {
                if (isEnd) {
                    logsEnd[0] = true;
                } else {
                    logs.add(log);
                }
            }
        });
        // The finally block clears both singleton callbacks, so no later test reaches into this
        // test's arrays.
        try {
            CPPPPIPCChannelManagement.getInstance().openLock(LOCK_UID);
            assertTrue("the lock opened", waitFor(new Condition() {
                public boolean done() {
                    return opened[0];
                }
            }));
            // The lock counts its own openings, so exactly one open shows that a single request
            // reached it.
            assertEquals(1, lock.lock.opens);

            CPPPPIPCChannelManagement.getInstance().getFingerLockLogs(LOCK_UID);
            assertTrue(waitFor(new Condition() {
                public boolean done() {
                    return logsEnd[0];
                }
            }));
            // After the single open the lock reports two entries; the last must be the app opening
            // it with user admin.
            assertEquals(2, logs.size());
            DoorBellLog last = logs.get(logs.size() - 1);
            assertEquals(StandInLock.LOG_OPEN_APP, last.getbAlarmType());
            assertEquals("admin", last.userName);
        } finally {
            FingerLockUserManagerCallback.getInstance().setCallback(null);
            DoorBellLogCallBack.getInstance().setCallback(null);
        }
    }

    @Test
    public void lockLogScreenListsTheStoredAlarms() throws Exception {
        // what the push receiver stores for the lock's alarms
        com.sylato.db.DataBaseHelper.getInstance(context).insertAlarmLogToDB(LOCK_UID, "Duress alarm Owner",
                "2026-12-10 08:15:00", "2026-12-10 08:15:00");
        // Each insertAlarmLogToDB call takes the UID, a message and two time strings. The log
        // screen reads these rows back from the database.
        com.sylato.db.DataBaseHelper.getInstance(context).insertAlarmLogToDB(LOCK_UID, "Door sensor event Family",
                "2026-12-10 09:30:00", "2026-12-10 09:30:00");
        NotifyDBLogActivity logs = start(NotifyDBLogActivity.class, null);
        ListView list = (ListView) logs.findViewById(R.id.push_management_msg_lv);
        assertEquals(2, list.getAdapter().getCount());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // allText flattens the whole row, so the check holds whichever TextView holds the
            // message or the time.
            shown.add(allText(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.toString().contains("Duress alarm Owner"));
        assertTrue(shown.toString(), shown.toString().contains("2026-12-10 09:30:00"));
        // The title view shows the message record string, which confirms the screen labels itself
        // from its resources.
        assertEquals(context.getString(R.string.XiaoXiJiLu), text(logs, R.id.title));
    }

    @Test
    public void oneTimeLockPasswordsComeFromTheLockServer() {
        // FingerLockUtils is called directly, not through a screen. Its request goes to
        // FingerLockUtils.SERVER_URL set in setUp, and the server keeps each password it issues in
        // order, so index 0 belongs to this call and index 1 to the next.
        String password = FingerLockUtils.getFingerLockPassword(1001, "client-secret", 1765400000, "n0nce", "token",
                "secret", "2026-12-10 10:00:00", "2026-12-10 02:00:00", 30);
        assertNotNull(password);
        assertEquals(server.getLockPasswords().get(0), password);
        // A successful call also sets FingerLockUtils.mExpired, a static, as a side effect the
        // password screen can read.
        assertNotNull(FingerLockUtils.mExpired);
        String resettable = FingerLockUtils.getTimeLinessFingerLockPassword(1001, "client-secret", 1765400000,
                "n0nce", "token", "secret", "2026-12-10 10:00:00", "2026-12-10 02:00:00", 60);
        assertEquals(server.getLockPasswords().get(1), resettable);
        // The second variant also sets the static FingerLockUtils.RstToken.
        assertNotNull(FingerLockUtils.RstToken);
        // With an empty token the call returns null instead of a password.
        assertNull("no token, no password", FingerLockUtils.getFingerLockPassword(1001, "client-secret", 1765400000,
                "n0nce", "", "secret", "2026-12-10 10:00:00", "2026-12-10 02:00:00", 30));
    }

    @Test
    public void signedInTheLocksScreenLeadsToAOneTimePassword() throws Exception {
        // The existing comment gives the reason for the brand value. Unlike addLock, no database
        // row is written here, so the lock reaches the main list through the account's device
        // entry after signIn.
        UbiaApplication.versionNameSub = "46"; // the build that signs in
        StandInDevices.add(LOCK_UID, "lock", LOCK_PASSWORD);
        server.addAccount(MOBILE, "Lily", "lily@example.com", "pass1234").devices.put(LOCK_UID,
                new String[] { LOCK_PASSWORD, "Lock" });
        signIn();
        MainActivity main = startMainWithLockOnline();

        // the lock's row opens the doorbell screen; its helper lists the locks, the last cell adds one
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        // The row is found by the UID text, and then a click on it opens the doorbell screen,
        // recorded as the next start.
        int position = lockRow(devices);
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorBellLiveActivity.class.getName(), opened.getComponent().getClassName());
        Activity lockScreen = start(DoorBellLiveActivity.class, opened);
        // The helper button on the doorbell screen records the start of DoorBellHelperActivity,
        // which the test launches with that intent.
        click(lockScreen, R.id.dool_bell_helper_ll);
        DoorBellHelperActivity helper = start(DoorBellHelperActivity.class, shadowOf(lockScreen).getNextStartedActivity());
        GridView locks = (GridView) helper.findViewById(R.id.fingerlock_gv);
        // Before any lock is added, cell 0 is the add cell. Its prompt's next button starts
        // AddFingerLockActivity for a result.
        locks.performItemClick(locks.getAdapter().getView(0, null, locks), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_reset_next).performClick();
        Intent addIntent = shadowOf(helper).getNextStartedActivityForResult().intent;
        AddFingerLockActivity add = start(AddFingerLockActivity.class, addIntent);
        type(add, R.id.finger_lock_name_et, "Front door");
        type(add, R.id.finger_lock_pwd_et, "lock-secret");
        click(add, R.id.add_finger_lock_bt);
        // The success prompt is a PopupWindow held in a private field; its button finishes the add
        // screen.
        PopupWindow added = ReflectionHelpers.getField(add, "mSystemPromptDialog");
        added.getContentView().findViewById(R.id.priavte_set_tv).performClick();
        assertTrue(add.isFinishing());
        // Robolectric does not deliver results by itself, so receiveResult hands the add screen's
        // result code to the helper for the request that started it.
        shadowOf(helper).receiveResult(addIntent, shadowOf(add).getResultCode(), null);

        // After the add, cell 0 opens the password screen for the named lock rather than the add
        // flow.
        locks.performItemClick(locks.getAdapter().getView(0, null, locks), 0, 0);
        final FingerLockPwdActivity pwd = start(FingerLockPwdActivity.class, shadowOf(helper).getNextStartedActivity());
        assertEquals("Front door", text(pwd, R.id.lock_name_tv));
        click(pwd, R.id.get_once_pwd_bt);
        assertTrue("a one-time password is shown", waitFor(new Condition() {
            public boolean done() {
                // The wait ends when the password text is exactly six digits.
                return text(pwd, R.id.finger_lock_pwd_tv).matches("[0-9]{6}");
            }
        }));
        assertTrue(text(pwd, R.id.expired_time_tv).startsWith(context.getString(R.string.YouXiaoQiZhi)));
    }

    /* ------------------------------------------------------------------ sharing */

    @Test
    public void shareByQrCodeThenApproveTheNewUser() throws Exception {
        // The brand and device setup match the users test; this flow goes through the sharing
        // entry of the management screen.
        final StandInDevice lock = addLock();
        MainActivity main = startMainWithLockOnline();

        Activity management = openSmartLockFromMenu(main);
        click(management, R.id.smartlock_share_management_rel);
        Intent sharedIntent = shadowOf(management).getNextStartedActivity();
        assertEquals(UserManagementActivity.class.getName(), sharedIntent.getComponent().getClassName());
        final UserManagementActivity shared = start(UserManagementActivity.class, sharedIntent);
        final RecyclerView list = (RecyclerView) shared.findViewById(R.id.swipe_recycleview);
        assertNotNull("the lock's shared users are a swipe list", list);

        click(shared, R.id.smartlock_share_user_rel);
        Intent shareIntent = shadowOf(shared).getNextStartedActivity();
        assertEquals(SmartLockShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        SmartLockShareActivity share = start(SmartLockShareActivity.class, shareIntent);
        click(share, R.id.comfirm_tv);
        Intent qrIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(SmartLockShareUserScanQRCodeActivity.class.getName(), qrIntent.getComponent().getClassName());

        final SmartLockShareUserScanQRCodeActivity qr = start(SmartLockShareUserScanQRCodeActivity.class, qrIntent);
        type(qr, R.id.smartlock_name_edit, "Neighbour");
        click(qr, R.id.comfirm_tv);
        // The lock makes the temporary user and the code; the QR area turning visible marks its
        // reply.
        assertTrue("the lock made a temporary user and its code", waitFor(new Condition() {
            public boolean done() {
                return qr.findViewById(R.id.scan_qr_code_ll).getVisibility() == View.VISIBLE;
            }
        }));
        byte[] user = deviceUser(lock, "Neighbour");
        assertNotNull("the device holds the new user", user);
        // Byte 64 is the enabled flag in the layout userRecord writes; 0 means the user is not let
        // in yet.
        assertEquals("not let in before the approval", 0, user[64]);
        assertEquals(View.GONE, qr.findViewById(R.id.input_name_ll).getVisibility());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.invitation_code_iv)).getDrawable())
                .getBitmap();
        // decode reads the code back from the bitmap, so the test checks the content the QR code
        // really carries.
        String content = decode(code);
        // The content starts with a fixed prefix and the lock's UID and ends with the device name
        // "Lock" given in addLock.
        assertTrue(content, content.startsWith("jyPrefix-" + LOCK_UID + "-"));
        assertTrue(content, content.endsWith("-Lock"));
        // Both screens above the shared users list are destroyed, so that list is again the one
        // resumed below.
        destroy(qr);
        destroy(share);

        // back on the shared users: the new user asks to be let in; enable it
        controllerOf(shared).pause().resume();
        // The pause and resume before this line stand for coming back to the list. The new user
        // must then show with the status string for a request to join.
        final String asking = context.getString(R.string.YongHuQingQiuJiaRu);
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return list.getAdapter().getItemCount() == 1;
            }
        }));
        assertEquals("Neighbour", rowTexts(list, R.id.user_name_tv).get(0));
        assertEquals(asking, rowTexts(list, R.id.user_status_tv).get(0));
        RecyclerView.ViewHolder holder = bind(list, 0);
        View enable = holder.itemView.findViewById(R.id.tv_qiyong);
        // The enable button must be visible for the waiting user before it is clicked.
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        assertTrue("the approval reached the lock", waitFor(new Condition() {
            public boolean done() {
                byte[] u = deviceUser(lock, "Neighbour");
                // deviceUser returns a copy, so the wait reads a fresh copy of the record each
                // round until byte 64 is 1.
                return u != null && u[64] == 1;
            }
        }));
        final String away = context.getString(R.string.YongHuLiXian);
        assertTrue("the list shows the user let in", waitFor(new Condition() {
            public boolean done() {
                // After approval the list keeps one row, whose status turns to the offline string.
                return list.getAdapter().getItemCount() == 1
                        && away.equals(rowTexts(list, R.id.user_status_tv).get(0));
            }
        }));
    }

    @Test
    public void cameraUsersAreListedAndAWaitingUserIsEnabled() throws Exception {
        // A second simulated device with its own UID keeps this test apart from the lock's
        // cleanup; the finally block stops and removes it.
        final String camera = "USER000001CAMERAAAAA";
        final StandInDevice device = StandInDevices.add(camera, "camera", "cam-pass");
        try {
            // The device's users list is guarded by the device's monitor, as in deviceUser, since
            // device threads read it.
            synchronized (device) {
                // The first record is enabled, a manager and logged in; the second has every flag
                // zero, so the screen lists it as waiting.
                device.users.add(userRecord("admin", 1, 1, 1));
                device.users.add(userRecord("Tom", 0, 0, 0));
            }
            com.sylato.bean.DeviceInfo info = new com.sylato.bean.DeviceInfo();
            info.UID = camera;
            info.nickName = "Cam";
            info.viewAccount = "admin";
            info.viewPassword = "cam-pass";
            // A hand-built DeviceInfo added to the static list takes the place of a database row,
            // because the user screen finds the device there by UID.
            MainCameraFragment.DeviceList.add(info);
            // The connection is opened directly, because no main screen runs in this test to open
            // it.
            CPPPPIPCChannelManagement.getInstance().StartPPPP("Cam", camera, "admin", "cam-pass", "");
            assertTrue(waitFor(new Condition() {
                public boolean done() {
                    com.sylato.MyCamera c = CPPPPIPCChannelManagement.getInstance().getexistCamera(camera);
                    // The wait is until the app's camera object exists and its connectionStatus is
                    // 2, the value this test requires before starting the screen.
                    return c != null && c.connectionStatus == 2;
                }
            }));
            // online is set by hand because no main screen runs to update it.
            info.online = true;

            final UserManagementActivity screen = start(UserManagementActivity.class,
                    new Intent(context, UserManagementActivity.class).putExtra("uid", camera));
            final ListView waiting = (ListView) screen.findViewById(R.id.un_enable_user_lv);
            assertTrue("the device's users are listed", waitFor(new Condition() {
                public boolean done() {
                    return screen.findViewById(R.id.un_enable_user_info_ll).getVisibility() == View.VISIBLE;
                }
            }));
            assertEquals("admin", text(screen, R.id.manager_name_tv));
            // Only the second user is waiting; the first is shown as the manager, in
            // manager_name_tv.
            assertEquals(1, waiting.getAdapter().getCount());
            View row = waiting.getAdapter().getView(0, null, waiting);
            assertTrue(allText(row), allText(row).contains("Tom"));
            // the row's swipe menu: "enable"
            clickText(row, context.getString(R.string.QiYong));
            // clickText clicks the first view in the row whose text equals the enable string, and
            // its return value is ignored, so a miss shows only as a timeout here.
            assertTrue("the device let the user in", waitFor(new Condition() {
                public boolean done() {
                    byte[] u = deviceUser(device, "Tom");
                    return u != null && u[64] == 1;
                }
            }));
            assertTrue("the user moves out of the waiting list", waitFor(new Condition() {
                public boolean done() {
                    return screen.findViewById(R.id.un_enable_user_info_ll).getVisibility() == View.GONE
                            && screen.findViewById(R.id.offline_user_info_ll).getVisibility() == View.VISIBLE;
                }
            }));
        } finally {
            CPPPPIPCChannelManagement.getInstance().StopPPPP(camera);
            StandInDevices.remove(camera);
        }
    }

    @Test
    public void shareCameraWithFriendAndMakeItPublicOnTheAccountServer() throws Exception {
        // The camera exists only as a device entry on the account server, because sharing and
        // making public go through the server and need no device connection.
        final String camera = "SHAR000001CAMERAAAAA";
        final String friend = "13900139000";
        // The device entry under the first account holds a password and a name; the second account
        // is the one the camera is shared with.
        server.addAccount(MOBILE, "Lily", "lily@example.com", "pass1234").devices.put(camera,
                new String[] { "admin", "Cam" });
        server.addAccount(friend, "Tom", "tom@example.com", "tom-pass");
        signIn();
        com.sylato.bean.DeviceInfo device = new com.sylato.bean.DeviceInfo();
        device.UID = camera;
        // Only the UID is set on the DeviceInfo passed to the settings screen.
        final CameraAdvanceSettingActivity screen = start(CameraAdvanceSettingActivity.class,
                new Intent(context, CameraAdvanceSettingActivity.class).putExtra("device", device));

        click(screen, R.id.rlShareToFriend);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtShareFriendAccount)).setText(friend);
        ((EditText) dialog.findViewById(R.id.edtShareMessage)).setText("Our front door");
        // The positive button sends the friend's number and the message to the server, and the
        // success toast marks the reply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String sharedOk = context.getString(R.string.SheXiangJiGongXiangChengG);
        assertTrue("the share reached the account server", waitFor(new Condition() {
            public boolean done() {
                return sharedOk.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The server keeps one list of numbers per camera, which must now hold only the friend.
        assertEquals(java.util.Collections.singletonList(friend), server.getShares(camera));

        click(screen, R.id.btnShareToAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the camera is public, the button's text switches to the cancel-public string, which
        // is what the wait checks.
        final String publicText = context.getString(R.string.QuXiaoGongGongSheXiangJ);
        assertTrue("the camera is public", waitFor(new Condition() {
            public boolean done() {
                return publicText.equals(text(screen, R.id.btnShareToAll));
            }
        }));
        assertTrue(server.isPublic(camera));

        click(screen, R.id.rlShareUserManage);
        // The array keeps the latest dialog found across polls, since the list dialog appears only
        // after the server replies.
        final AlertDialog[] list = new AlertDialog[1];
        assertTrue("the shares are listed", waitFor(new Condition() {
            public boolean done() {
                list[0] = ShadowAlertDialog.getLatestAlertDialog();
                return list[0] != null && list[0].getListView() != null && list[0].getListView().getCount() == 1;
            }
        }));
        assertEquals(friend, list[0].getListView().getAdapter().getItem(0).toString());
        // The first item, the friend, is chosen and then the positive button takes the share back
        // on the server.
        shadowOf(list[0]).clickOnItem(0);
        list[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the share was taken back", waitFor(new Condition() {
            public boolean done() {
                return server.getShares(camera).isEmpty();
            }
        }));
    }

    /* ------------------------------------------------------------------ helpers */

    /** A stand-in finger lock on the phone's device list, as the add screens leave it (model "SAS1": a lock). */
    private StandInDevice addLock() {
        // The database row is written with the name "Lock", view account admin and the lock's
        // password, so the main screen loads the lock when it starts and the QR content ends with
        // that name.
        StandInDevice lock = StandInDevices.add(LOCK_UID, "lock", LOCK_PASSWORD);
        new DatabaseManager(context).addDevice("Lock", LOCK_UID, "", "", "admin", LOCK_PASSWORD, 3, 0, 0, 0, 0, 4,
                1, 0, 0);
        // the Wise brand (this package) shows a lock's users as swipe lists
        UbiaApplication.versionNameSub = "28";
        // Callers hold the returned device to read its lock state directly, for example
        // lock.lock.userNames().
        return lock;
    }

    private MainActivity startMainWithLockOnline() throws InterruptedException {
        // An explicit intent is passed, so start() uses buildActivity with it.
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        assertTrue("the lock comes on line in the device list and is known as a lock", waitFor(new Condition() {
            public boolean done() {
                // All three conditions must hold: the entry exists, is online, and reports
                // getFgSupportDbFpLock() as 1, which the lock menus the tests use require.
                return MainCameraFragment.getexistDevice(LOCK_UID) != null
                        && MainCameraFragment.getexistDevice(LOCK_UID).online
                        && MainCameraFragment.getexistDevice(LOCK_UID).getFgSupportDbFpLock() == 1;
            }
        }));
        return main;
    }

    /** Long-press the lock's row, pick "smart lock" in its menu, and open the screen it starts. */
    private Activity openSmartLockFromMenu(MainActivity main) {
        // The list is not laid out, so the row view is built from the adapter and the long-click
        // listener is called directly with it.
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        int position = lockRow(devices);
        View row = devices.getAdapter().getView(position, null, devices);
        devices.getOnItemLongClickListener().onItemLongClick(devices, row, position, position);
        // idle lets the menu dialog that the listener posts appear before it is read.
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the device menu opens", menu);
        ListAdapter items = menu.getListView().getAdapter();
        String wanted = context.getString(R.string.ZhiNengSuoYongHuGuanL);
        int item = -1;
        // The loop keeps the last item whose text contains the wanted string; -1 remains when none
        // matches, and the assertion then fails.
        for (int i = 0; i < items.getCount(); i++) {
            if (allText(items.getView(i, null, menu.getListView())).contains(wanted)) {
                item = i;
            }
        }
        assertTrue("the menu offers the smart lock", item >= 0);
        shadowOf(menu).clickOnItem(item);
        idle();
        // The menu click only records the start of the management screen. Its intent must carry
        // the lock's UID as the "uid" extra before the screen is launched with it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SmartLockManagementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LOCK_UID, intent.getStringExtra("uid"));
        return start(SmartLockManagementActivity.class, intent);
    }

    /** Lily's account, signed in through the app's sign-in screen. */
    private void signIn() throws InterruptedException {
        // The account must already exist on the server; a finished login screen means the server
        // accepted the number and password.
        final SmartLockLoginActivity login = start(SmartLockLoginActivity.class, null);
        type(login, R.id.login_account_edit, MOBILE);
        type(login, R.id.pwd_edit, "pass1234");
        click(login, R.id.login_tv);
        assertTrue("signed in", waitFor(new Condition() {
            public boolean done() {
                return login.isFinishing();
            }
        }));
    }

    /**
     * Each row is built from the adapter and its UID text compared. The last match wins, and the
     * test fails when the lock has no row.
     */
    private static int lockRow(ListView devices) {
        int position = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            if (LOCK_UID.equals(((TextView) row.findViewById(R.id.item_camera_uid_tv)).getText().toString())) {
                position = i;
            }
        }
        assertTrue("the lock is on the device list", position >= 0);
        return position;
    }

    /**
     * Names sit in the first 32 bytes and end at the first zero byte or at 32; for "Tom" end stops
     * at 3. The bytes are decoded with the platform charset and compared. A copy is returned so
     * the caller reads it outside the monitor; null means no user of that name.
     */
    private static byte[] deviceUser(StandInDevice device, String name) {
        synchronized (device) {
            for (byte[] u : device.users) {
                int end = 0;
                while (end < 32 && u[end] != 0) {
                    end++;
                }
                if (new String(u, 0, end).equals(name)) {
                    return u.clone();
                }
            }
        }
        return null;
    }

    /** A user of the device: name[32], key[32], enabled, manager, index, phones logged in. */
    private static byte[] userRecord(String name, int enabled, int manager, int logins) {
        // A 68-byte record: name in bytes 0 to 31, key in 32 to 63, then enabled, manager, index
        // and logins. Unused bytes stay zero, so the name ends with a zero byte, and the index
        // byte at 66 is left at 0.
        byte[] u = new byte[68];
        byte[] n = name.getBytes();
        System.arraycopy(n, 0, u, 0, n.length);
        u[64] = (byte) enabled;
        u[65] = (byte) manager;
        u[67] = (byte) logins;
        return u;
    }

    /**
     * A depth-first search clicks the first TextView whose text equals the given string exactly
     * and returns true; it returns false when none matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bitmap is copied into a white border of 16 pixels. For a 200 by 200 code the array is
     * 232 by 232, and source pixel (0,0) lands at index 16 × 232 + 16 = 3728.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // a quiet zone around the code, as on the screen
        int border = 16;
        int[] pixels = new int[(width + 2 * border) * (height + 2 * border)];
        java.util.Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[(y + border) * (width + 2 * border) + x + border] = bitmap.getPixel(x, y);
            }
        }
        // The luminance source wraps the padded ARGB pixels and HybridBinarizer turns them into
        // black and white. QRCodeReader throws when it finds no code, which fails the test.
        RGBLuminanceSource source = new RGBLuminanceSource(width + 2 * border, height + 2 * border, pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * setup() runs create, start, resume and makes the activity visible. idle() then runs what
     * those steps posted. The controller is recorded before setup, so tearDown reaches even an
     * activity that failed partway.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls)
                : Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * The controller is found by identity with the activity. An activity not started through
     * start() throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return (ActivityController<Activity>) controller;
            }
        }
        throw new IllegalArgumentException(activity.toString());
    }

    private void destroy(Activity activity) {
        // The controller is removed from the list before teardown, so tearDown does not destroy
        // the activity again.
        ActivityController<Activity> controller = controllerOf(activity);
        controllers.remove(controller);
        controller.pause().stop().destroy();
        idle();
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // The adapter is cast raw to the ViewHolder type so createViewHolder and bindViewHolder
        // can be called with the right view type for the position.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Each position is bound into a fresh holder, and the view with the given id is read as a
     * TextView; a view that is not a TextView throws ClassCastException.
     */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) bind(list, i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * A TextView, which includes buttons and edit fields, gives its own text. A group joins its
     * children's text with a space after each, and any other view gives an empty string.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * The text is set directly without key events; text watchers on the field still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click runs its listener at once, and idle() then runs whatever that listener posted to
     * the main looper.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so delayed messages
     * stay waiting.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server, device and app threads run and the main looper handle what they post (its clock moving on),
     * until done or 15 s. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        // The 15 second deadline uses the wall clock, so background threads get real time to
        // answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the app's clock goes on with the real one: delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.done()) {
                return true;
            }
            Thread.sleep(50);
        }
        // After the deadline, one last idle and check catches a reply that came in during the
        // final sleep.
        idle();
        return condition.done();
    }

    /**
     * Conditions are written as anonymous classes so each wait can check screen, server or device
     * state on the test thread.
     */
    interface Condition {
        boolean done();
    }
}
