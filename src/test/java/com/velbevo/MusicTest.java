/*
 * Runs the app's music screens under Robolectric against a local XimalayaServer and a
 * StandInDevice registered for one speaker UID, and checks both what the screens show and what the
 * speaker's state records. setUp clears the DataBaseHelper singleton and starts the server,
 * pointing CommonRequest.baseUrl and the ximalaya.api.url property at it. It then stores the
 * speaker in the database and waits until MainActivity lists it on line; tearDown undoes each of
 * these steps. A test reaches a screen by tapping through the one before it, taking the Intent
 * that tap started with started() and building that activity with start(), which records its
 * controller for teardown. Replies arrive from other threads, so each check after an action goes
 * through waitFor, which idles the main looper and polls a Condition for up to ten seconds.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.AddDeivceGroupActivity;
import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInSpeaker;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.XiMaLaYaCategory;
import com.sylato.db.DataBaseHelper;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;
import com.ximalaya.standin.XimalayaServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Music on a speaker, from the device list: the library from the stand-in Ximalaya server (directly and through the
 * speaker), an album played on the stand-in speaker, favourites, the SD card list and volume, a voice message, and a
 * failing server. Ximalaya music is offered in the Chinese UI only (DeviceInfo.getFgSupportMusicXMLY), hence zh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MusicTest {

	/**
	 * The same UID is registered with StandInDevices, stored by addDevice, looked up by position()
	 * and expected as the device_uid extra of the music screen's Intent.
	 */
	static final String SPEAKER = "TEST000005SPEAKERAAA";
	/**
	 * The same password is given to StandInDevices.add and to the database row, so the device
	 * entry and the registered device agree.
	 */
	static final String PASSWORD = "music1";

	private Application app;
	private XimalayaServer server;
	/**
	 * Kept so that tearDown can put back the SDK's base URL and later tests in the same JVM do not
	 * reach a server that has stopped.
	 */
	private String oldBaseUrl;
	private StandInDevice standIn;
	private MainActivity main;
	/**
	 * The latest screen built by openMusicScreen; tests call pause().resume() on it so that its
	 * onResume runs again after another screen has changed the speaker or the groups.
	 */
	private ActivityController<BlueToothMusicActivity> musicScreen;
	/**
	 * Every controller built by this class, walked in tearDown so that each screen except
	 * MainActivity is taken down.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/**
	 * Polled by waitFor after each idle of the main looper; done() runs on the test thread, so it
	 * reads views and the speaker's fields directly.
	 */
	interface Condition {
		boolean done();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the groups' database of this test's application
		java.lang.reflect.Field helper = DataBaseHelper.class.getDeclaredField("mDataBaseHelper");
		helper.setAccessible(true);
		// The field is static, so set takes null as its target, and it stores null there; the next
		// DataBaseHelper.getInstance(app) in this test then works from a field that no earlier
		// test has filled.
		helper.set(null, null);
		server = new XimalayaServer();
		// start(0) returns the server's base URL; both the SDK's static URL and the system
		// property get it, so requests from either path go to this server.
		String url = server.start(0);
		oldBaseUrl = CommonRequest.baseUrl;
		CommonRequest.baseUrl = url;
		System.setProperty("ximalaya.api.url", url);
		// replies take a while, like a device on the network: the screens ask in onCreate and listen from onResume
		standIn = StandInDevices.add(SPEAKER, "speaker", PASSWORD);
		standIn.delayMs = 100;
		// The row is stored before MainActivity is built, so the device list that the activity
		// loads at start already contains the speaker.
		new DatabaseManager(app).addDevice("Speaker", SPEAKER, "", "", "admin", PASSWORD, 3, 0, 0, 0, 0, 4, 1, 0, 0);

		// start() records this controller as well, but tearDown skips it by type.
		main = start(MainActivity.class, new Intent(app, MainActivity.class));
		// All four parts must hold together: the device is known, on line, has both flags at 1 and
		// has a row in the list; if that never happens within ten seconds, setup fails before any
		// test runs.
		assertTrue("the speaker is on line in the device list with its music abilities", waitFor(new Condition() {
			public boolean done() {
				DeviceInfo device = MainCameraFragment.getexistDevice(SPEAKER);
				return device != null && device.online && device.getgSupportUartBt() == 1
						&& device.getFgSupportMusicXMLY() == 1 && position() >= 0;
			}
		}));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			// An instanceof check on the activity, not on the controller, decides which screens
			// get the pause, stop, destroy sequence.
			if (!(controller.get() instanceof MainActivity)) { // its onDestroy ends the process
				try {
					// pause, stop and destroy are chained in the lifecycle order; a screen that
					// finished itself during the test can throw here, which the catch absorbs.
					controller.pause().stop().destroy();
				} catch (RuntimeException e) {
					// already finished
				}
			}
		}
		// The channel for the UID is freed before the device is removed from StandInDevices, so
		// the next test starts with neither.
		CPPPPIPCChannelManagement.getInstance().Free(SPEAKER);
		StandInDevices.remove(SPEAKER);
		// These statics hold the device list between tests; clearing them makes the next test's
		// MainActivity load its list again and not reuse this speaker's entry.
		MainCameraFragment.mainCameraFragment = null;
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mCameraLoaded = false;
		// The callback singleton could otherwise still point at a screen from this test.
		XiMaLaYaMusicCallback.getInstance().setCallback(null);
		server.stop();
		CommonRequest.baseUrl = oldBaseUrl;
		System.clearProperty("ximalaya.api.url");
	}

	private StandInSpeaker speaker() {
		return standIn.speaker;
	}

	/* ------------------------------------------------------------------ library */

	@Test
	public void libraryListsTheServersCategoriesTagsAndAlbums() throws Exception {
		// openLibrary has already waited for three categories, so the adapter reads below need no
		// wait.
		MusicLibraryScratchableLatexActivity library = openLibrary();
		ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertEquals("音乐", ((XiMaLaYaCategory) categories.getAdapter().getItem(0)).getCategory_name());
		assertEquals("儿童", ((XiMaLaYaCategory) categories.getAdapter().getItem(2)).getCategory_name());

		final GridView tags = (GridView) library.findViewById(R.id.music_gv);
		// The tag grid fills from a later request, so its count is polled rather than read at
		// once.
		assertTrue("the four music tags, each with its album", waitFor(new Condition() {
			public boolean done() {
				return tags.getAdapter().getCount() == 4;
			}
		}));
		List<String> tagNames = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			tagNames.add((String) tags.getAdapter().getItem(i));
		}
		// Compared as one string, so the order in which the adapter holds the tags is checked as
		// well as the names.
		assertEquals("[Radio, Instrumental, Classical, Electronic]", tagNames.toString());

		// a category opens its album page; tapping an album plays it on the speaker
		AlbumPlaylistActivity playlist = openCategory(library, 2);
		assertEquals("儿童", ((TextView) playlist.findViewById(R.id.category_name_tv)).getText().toString());
		final ListView albums = (ListView) playlist.findViewById(R.id.album_listview);
		assertTrue("the category's albums", waitFor(new Condition() {
			public boolean done() {
				return albums.getAdapter().getCount() == 12;
			}
		}));
		// getView builds a new row from the adapter's data with no recycled view, which gives the
		// test a row with its click listeners attached.
		View row = albums.getAdapter().getView(0, null, albums);
		String title = ((TextView) row.findViewById(R.id.album_tagname_txt)).getText().toString();
		// Any of four title prefixes is accepted, so the test does not depend on which album the
		// server lists first.
		assertTrue(title, title.startsWith("儿歌") || title.startsWith("故事") || title.startsWith("国学") || title.startsWith("英语"));
		// content_ll plays the album on the speaker; openFirstAlbum taps album_Img on the same
		// row, which opens the album page instead.
		row.findViewById(R.id.content_ll).performClick();
		assertTrue("the album plays", waitFor(new Condition() {
			public boolean done() {
				return speaker().status == 0 && speaker().playlist.size() > 0;
			}
		}));
	}

	@Test
	public void listLibraryOpensACategorysAlbumsThroughTheSpeaker() throws Exception {
		// Set before openMusicScreen builds the screen, so the layout choice made in onCreate
		// already sees it.
		UbiaApplication.versionNameSub = "11"; // a build with the list library (UIFuntionUtil.showGridViewMusic)
		BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.network_music_ll).performClick();
		music.findViewById(R.id.music_lib_tv).performClick(); // this build shows the text, not the picture
		// The library is built from the Intent that the text tap started, so a wrong target makes
		// started() fail with the list of screens it saw.
		MusicLibraryActivity library = start(MusicLibraryActivity.class, started(music, MusicLibraryActivity.class));
		final ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return categories.getAdapter().getCount() == 3;
			}
		}));
		final XiMaLaYaCategory category = (XiMaLaYaCategory) categories.getAdapter().getItem(0);
		// The click goes to the row view made by getView, so the listener the adapter attached to
		// that view handles it and opens the category in place.
		categories.getAdapter().getView(0, null, categories).performClick();
		assertTrue("albums of the category", waitFor(new Condition() {
			public boolean done() {
				return category.mXiMaLaYaAlbumList != null && category.mXiMaLaYaAlbumList.size() > 0;
			}
		}));
		// isOpen is read from the same category object held before the click, so the state changed
		// by the adapter is visible here.
		assertTrue(category.isOpen);
		// The row is built again after the click so that it reflects the category's new open state
		// and its filled album list.
		ListView albums = (ListView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.albums_listview);
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(category.mXiMaLaYaAlbumList.size(), albums.getAdapter().getCount());
		View albumRow = albums.getAdapter().getView(0, null, albums);
		assertEquals(category.mXiMaLaYaAlbumList.get(0).getAlbumName(),
				((TextView) albumRow.findViewById(R.id.album_name_tv)).getText().toString());
	}

	/* ------------------------------------------------------------------ album on the speaker, favourites */

	@Test
	public void albumTracksPlayOnTheSpeakerAndTheStateShows() throws Exception {
		// openFirstAlbum has already waited until the songs are listed, so every id can be read
		// now.
		AlbumsInfoActivity album = openFirstAlbum();
		final ListView songs = (ListView) album.findViewById(R.id.album_song_listview);
		List<Integer> ids = new ArrayList<Integer>();
		// The ids are gathered in adapter order before the tap; the comparison with the speaker's
		// playlist below checks their order as well as their contents.
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			ids.add(((DeviceMusicInfo) songs.getAdapter().getItem(i)).getTrack_id());
		}
		final DeviceMusicInfo first = (DeviceMusicInfo) songs.getAdapter().getItem(0);

		songs.getAdapter().getView(0, null, songs).performClick();
		assertTrue("the play command with the album's track ids reaches the speaker", waitFor(new Condition() {
			public boolean done() {
				return speaker().status == 0 && speaker().playlist.size() > 0;
			}
		}));
		assertEquals(ids, new ArrayList<Integer>(speaker().playlist));
		assertEquals(View.VISIBLE, album.findViewById(R.id.cur_music_rel).getVisibility());
		assertEquals(first.getSongName(), ((TextView) album.findViewById(R.id.cur_music_name_tv)).getText().toString());

		// back on the music screen, it shows what the speaker plays
		musicScreen.pause().resume();
		BlueToothMusicActivity music = musicScreen.get();
		final TextView playing = (TextView) music.findViewById(R.id.xmly_music_title_tv);
		assertTrue("the play state shows", waitFor(new Condition() {
			public boolean done() {
				return first.getSongName().equals(playing.getText().toString());
			}
		}));
		ImageView pause = (ImageView) music.findViewById(R.id.xmly_music_play_pause_ok_img);
		// getCreatedFromResId gives the resource that the ImageView's drawable came from, so the
		// drawable is checked by resource id rather than by its pixels.
		assertEquals(R.drawable.music_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());

		// pause on the speaker
		music.findViewById(R.id.xmly_play_pause_ok_ll).performClick();
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return speaker().status == 1;
			}
		}));
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		AlbumsInfoActivity album = openFirstAlbum();
		final ListView songs = (ListView) album.findViewById(R.id.album_song_listview);
		// Song 1 is used rather than song 0, so the heart is tapped on a row other than the first.
		final DeviceMusicInfo song = (DeviceMusicInfo) songs.getAdapter().getItem(1);

		// Each tap builds a fresh row, so the heart reflects song.isCollection() at that moment
		// and not a row cached before the change.
		songs.getAdapter().getView(1, null, songs).findViewById(R.id.collection_img).performClick();
		assertTrue("added on the speaker and shown", waitFor(new Condition() {
			public boolean done() {
				return speaker().favourites.containsKey(song.getTrack_id()) && song.isCollection();
			}
		}));
		// Built again after the wait so that the drawable shows the updated isCollection state.
		ImageView heart = (ImageView) songs.getAdapter().getView(1, null, songs).findViewById(R.id.collection_img);
		assertEquals(R.drawable.music_details_love_press, shadowOf(heart.getDrawable()).getCreatedFromResId());

		songs.getAdapter().getView(1, null, songs).findViewById(R.id.collection_img).performClick();
		assertTrue("removed on the speaker and shown", waitFor(new Condition() {
			public boolean done() {
				return !speaker().favourites.containsKey(song.getTrack_id()) && !song.isCollection();
			}
		}));
		heart = (ImageView) songs.getAdapter().getView(1, null, songs).findViewById(R.id.collection_img);
		assertEquals(R.drawable.music_details_love, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	/* ------------------------------------------------------------------ SD card / Bluetooth music, voice */

	@Test
	public void bluetoothMusicListAndVolume() throws Exception {
		// Set before the screen is built, so the seek bar is expected to show 9 as soon as the
		// screen reads the speaker's volume.
		speaker().volume = 9;
		final BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.music_ll).performClick();
		final ListView list = (ListView) music.findViewById(R.id.music_list);
		assertTrue("the first page of the speaker's songs", waitFor(new Condition() {
			public boolean done() {
				return list.getAdapter().getCount() == 5;
			}
		}));
		// Opening the list has set the speaker's inputMode to 2; the test checks that value
		// directly on the speaker.
		assertEquals(2, speaker().inputMode);
		assertEquals("River Song", ((DeviceMusicInfo) list.getAdapter().getItem(1)).getSongName());
		final SeekBar volume = (SeekBar) music.findViewById(R.id.music_voice_seekbar);
		assertEquals(9, volume.getProgress());

		// a song is picked and plays
		list.performItemClick(null, 2, 2);
		final TextView title = (TextView) music.findViewById(R.id.music_title_tv);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return speaker().songIndex == 2 && speaker().songState == 1
						&& title.getText().toString().startsWith("Blue Horizon");
			}
		}));

		// the volume bar sets the speaker's volume
		volume.setProgress(12);
		// setProgress alone does not call onStopTrackingTouch, and the change reaches the speaker
		// from that call, so the test calls it through the shadow's listener.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return speaker().volume == 12;
			}
		}));

		// the whole play list, where another song is picked
		music.findViewById(R.id.music_lib_img).performClick();
		// The full list holds 12 songs, while the music screen's first page held 5.
		BtMusicPlayListActivity playList = start(BtMusicPlayListActivity.class, started(music, BtMusicPlayListActivity.class));
		final ListView all = (ListView) playList.findViewById(R.id.music_play_list);
		assertTrue("all the speaker's songs", waitFor(new Condition() {
			public boolean done() {
				return all.getAdapter().getCount() == 12;
			}
		}));
		// Position 7 lies past the first page of 5, so this pick only exists in the full list.
		all.performItemClick(null, 7, 7);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return speaker().songIndex == 7;
			}
		}));
	}

	@Test
	public void voiceMessageIsSentToTheSpeakersGroup() throws Exception {
		// The group row is stored directly, so the send dialog has a group with the speaker in it
		// without going through the group screens.
		DataBaseHelper.getInstance(app).insertGroupToDB("Home", SPEAKER);
		// the message as SoundMeter records it (Robolectric's MediaRecorder writes nothing): AMR-NB 12.2, 1 s
		byte[] amr = new byte[6 + 50 * 32];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		for (int off = 6; off < amr.length; off += 32) {
			// Only the first byte of each 32-byte frame is set; the other 31 bytes of every frame
			// stay zero.
			amr[off] = 0x3C;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "hq_100");
		dir.mkdirs();
		// The file is written before the screen opens, so it is already in place when the
		// recording ends.
		FileOutputStream out = new FileOutputStream(new File(dir, "MySound.amr"));
		out.write(amr);
		out.close();

		BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.voice_ll).performClick();
		View record = music.findViewById(R.id.bntRecord);
		// A down and an up event on the record button, with no movement and no pause between them;
		// the send panel is expected to appear after the up event.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, music.findViewById(R.id.send_voice_parent_rlayout).getVisibility());

		music.findViewById(R.id.voice_send_img).performClick();
		// The group chooser is the latest dialog, because the send tap opened it and nothing has
		// opened another since.
		Dialog groups = ShadowDialog.getLatestDialog();
		ListView list = (ListView) groups.findViewById(R.id.send_broadcast_device_list);
		assertEquals("Home", list.getAdapter().getItem(0));
		// Tapping the row selects the group, and ok then sends the message to the speakers in that
		// group.
		list.getAdapter().getView(0, null, list).performClick();
		groups.findViewById(R.id.ok_txt).performClick();
		assertTrue("the message's AMR frames reach the speaker", waitFor(new Condition() {
			public boolean done() {
				// 50 * 32 = 1600 bytes, the frames without the 6-byte header; the counter is
				// atomic because the device counts on its own thread.
				return standIn.talkBytes.get() >= 50 * 32;
			}
		}));
	}

	@Test
	public void editingAGroupWithAnEmptyNameKeepsTheGroup() throws Exception {
		BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.voice_ll).performClick();
		ListView groups = (ListView) music.findViewById(R.id.voice_device_list);
		// the last row adds a group: name it and put the speaker in it
		groups.getAdapter().getView(groups.getAdapter().getCount() - 1, null, groups).performClick();
		AddDeivceGroupActivity add = start(AddDeivceGroupActivity.class, started(music, AddDeivceGroupActivity.class));
		((EditText) add.findViewById(R.id.groupname_et)).setText("Home");
		// Opens a popup window whose list holds the devices; row 0 is the only device this test
		// stored, the speaker.
		add.findViewById(R.id.addgroup_iv_ll).performClick();
		View chooser = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView devices = (ListView) chooser.findViewById(R.id.rsp_device_lv);
		devices.getAdapter().getView(0, null, devices).performClick();
		chooser.findViewById(R.id.ok_txt).performClick();
		add.findViewById(R.id.finish_bt).performClick();
		// Resuming makes the music screen reload its groups, so row 0 below is the new Home group.
		musicScreen.pause().resume();

		// the group is opened for editing, its name cleared and finish tapped
		groups.getAdapter().getView(0, null, groups).performClick();
		AddDeivceGroupActivity edit = start(AddDeivceGroupActivity.class, started(music, AddDeivceGroupActivity.class));
		assertEquals("Home", ((EditText) edit.findViewById(R.id.groupname_et)).getText().toString());
		((EditText) edit.findViewById(R.id.groupname_et)).setText("");
		// Finish is tapped with an empty name; the two queries below check that Home is still
		// stored and that no group has an empty name.
		edit.findViewById(R.id.finish_bt).performClick();
		Cursor home = DataBaseHelper.getInstance(app).queryAllGroupByName("Home");
		assertEquals("the group keeps its name and speaker", 1, home.getCount());
		home.close();
		Cursor unnamed = DataBaseHelper.getInstance(app).queryAllGroupByName("");
		assertEquals(0, unnamed.getCount());
		unnamed.close();
	}

	/* ------------------------------------------------------------------ errors */

	@Test
	public void failingServerShowsTheLibrarysError() throws Exception {
		// Stopped before the library opens, so its first request for categories fails.
		server.stop();
		BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.network_music_ll).performClick();
		music.findViewById(R.id.music_lib_img).performClick();
		MusicLibraryScratchableLatexActivity library = start(MusicLibraryScratchableLatexActivity.class,
				started(music, MusicLibraryScratchableLatexActivity.class));
		final TextView tips = (TextView) library.findViewById(R.id.tips_tv);
		final String failed = library.getString(R.string.HuoQuShuJuShiBai);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return tips.getVisibility() == View.VISIBLE && failed.equals(tips.getText().toString());
			}
		}));
		// The same string appears both in the tips view and as a toast.
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) library.findViewById(R.id.category_listview)).getAdapter().getCount());
	}

	@Test
	public void failingServerShowsTheAlbumPagesError() throws Exception {
		MusicLibraryScratchableLatexActivity library = openLibrary();
		// Stopped after the categories have loaded, so only the album page's request fails.
		server.stop();
		AlbumPlaylistActivity playlist = openCategory(library, 0);
		final TextView tips = (TextView) playlist.findViewById(R.id.tips_tv);
		final String failed = playlist.getString(R.string.HuoQuShuJuShiBai);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return tips.getVisibility() == View.VISIBLE && failed.equals(tips.getText().toString());
			}
		}));
		assertEquals(0, ((ListView) playlist.findViewById(R.id.album_listview)).getAdapter().getCount());
	}

	/* ------------------------------------------------------------------ helpers */

	/** Taps the speaker in the device list: its music screen. */
	private BlueToothMusicActivity openMusicScreen() {
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position();
		// The row view comes from getView and is passed with its position as both position and id,
		// as a tap on the list would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = started(main, BlueToothMusicActivity.class);
		assertEquals(SPEAKER, intent.getStringExtra("device_uid"));
		// Built with setup() straight away, not through start(), so it can be kept in musicScreen;
		// it is still added to controllers for teardown.
		musicScreen = Robolectric.buildActivity(BlueToothMusicActivity.class, intent).setup();
		controllers.add(musicScreen);
		return musicScreen.get();
	}

	/** Music screen -> network music -> the music library, with the server's categories listed. */
	private MusicLibraryScratchableLatexActivity openLibrary() throws Exception {
		BlueToothMusicActivity music = openMusicScreen();
		music.findViewById(R.id.network_music_ll).performClick();
		music.findViewById(R.id.music_lib_img).performClick();
		MusicLibraryScratchableLatexActivity library = start(MusicLibraryScratchableLatexActivity.class,
				started(music, MusicLibraryScratchableLatexActivity.class));
		final ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertTrue("the server's categories", waitFor(new Condition() {
			public boolean done() {
				// Three categories are the server's full list; the tests index into them with 0
				// and 2.
				return categories.getAdapter().getCount() == 3;
			}
		}));
		return library;
	}

	/**
	 * Does not wait for the album page's list; each caller polls for the count it expects.
	 */
	private AlbumPlaylistActivity openCategory(MusicLibraryScratchableLatexActivity library, int index) {
		ListView categories = (ListView) library.findViewById(R.id.category_listview);
		categories.getAdapter().getView(index, null, categories).performClick();
		return start(AlbumPlaylistActivity.class, started(library, AlbumPlaylistActivity.class));
	}

	/** Library -> first category -> its first album's cover: the album with its songs, through the speaker. */
	private AlbumsInfoActivity openFirstAlbum() throws Exception {
		AlbumPlaylistActivity playlist = openCategory(openLibrary(), 0);
		final ListView albums = (ListView) playlist.findViewById(R.id.album_listview);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return albums.getAdapter().getCount() > 0;
			}
		}));
		View row = albums.getAdapter().getView(0, null, albums);
		String name = ((TextView) row.findViewById(R.id.album_tagname_txt)).getText().toString();
		// album_Img opens the album page, unlike content_ll, which plays the album.
		row.findViewById(R.id.album_Img).performClick();
		AlbumsInfoActivity album = start(AlbumsInfoActivity.class, started(playlist, AlbumsInfoActivity.class));
		assertEquals(name, ((TextView) album.findViewById(R.id.album_title_tv)).getText().toString());
		final ListView songs = (ListView) album.findViewById(R.id.album_song_listview);
		assertTrue("the album's songs", waitFor(new Condition() {
			public boolean done() {
				return songs.getAdapter().getCount() > 0;
			}
		}));
		return album;
	}

	/**
	 * Returns -1 while main is unset, its list has no adapter, or no row holds a DeviceInfo with
	 * the speaker's UID; setUp polls until this reaches 0 or more.
	 */
	private int position() {
		ListView list = main == null ? null : (ListView) main.findViewById(R.id.main_camera_list);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DeviceInfo && SPEAKER.equals(((DeviceInfo) item).UID)) {
				return i;
			}
		}
		return -1;
	}

	/** The screen of this type that was started (the shell starts services and screens of its own). */
	private Intent started(Activity from, Class<?> type) {
		// Idling first lets the tap's posted work run, so its startActivity call is recorded
		// before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		StringBuilder seen = new StringBuilder();
		// Each read takes an Intent off the activity's queue, so Intents for other screens are
		// dropped here and cannot be read by a later call.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
			// Components that did not match are kept only for the error text, so a failure shows
			// what the tap started instead.
			seen.append(intent.getComponent()).append(' ');
		}
		throw new AssertionError("not started: " + type.getName() + ", started: " + seen);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the looper
		// is idled for the work that these posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static boolean waitFor(Condition condition) throws InterruptedException {
		// The deadline is ten seconds of wall-clock time, and the loop sleeps 20 ms between polls,
		// so there are at most about 500 polls.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		// One last idle and check after the deadline, so a condition that became true during the
		// final sleep still counts as met.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.done();
	}
}
