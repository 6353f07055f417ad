package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInSpeaker;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.XiMaLaYaAlbum;
import com.sylato.bean.XiMaLaYaCategory;
import com.sylato.db.DataBaseHelper;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Music on a speaker: the library from the stand-in Ximalaya server (through the speaker and directly), an album
 * played on the stand-in speaker, favourites, the Bluetooth/SD card list and volume, and a failing server.
 * Ximalaya music is offered in the Chinese UI only (DeviceInfo.getFgSupportMusicXMLY), hence the zh locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MusicTest {

	static final String SPEAKER = "TEST000005SPEAKERAAA";
	static final String PASSWORD = "music1";

	private XimalayaServer server;
	private String oldBaseUrl;
	private DeviceInfo device;

	interface Condition {
		boolean done();
	}

	@Before
	public void setUp() throws Exception {
		server = new XimalayaServer();
		String url = server.start(0);
		oldBaseUrl = CommonRequest.baseUrl;
		CommonRequest.baseUrl = url;
		System.setProperty("ximalaya.api.url", url);
		// replies take a while, like a device on the network: the screens ask in onCreate and listen from onResume
		StandInDevices.add(SPEAKER, "speaker", PASSWORD).delayMs = 100;

		device = new DeviceInfo();
		device.UID = SPEAKER;
		device.nickName = "Speaker";
		device.viewAccount = "admin";
		device.viewPassword = PASSWORD;
		device.setbP2pVersion((byte) 20);
		device.setFgSupportMusicXMLY(1);
		device.setgSupportUartBt(1);
		MainCameraFragment.DeviceList.add(device);

		CPPPPIPCChannelManagement.getInstance().StartPPPP(device.nickName, SPEAKER, "admin", PASSWORD, "");
		assertTrue("the speaker is on line", waitFor(new Condition() {
			public boolean done() {
				return CPPPPIPCChannelManagement.getInstance().getexistCamera(SPEAKER) != null
						&& CPPPPIPCChannelManagement.getInstance().getexistCamera(SPEAKER).connectionStatus == 2;
			}
		}));
	}

	@After
	public void tearDown() {
		CPPPPIPCChannelManagement.getInstance().Free(SPEAKER);
		StandInDevices.remove(SPEAKER);
		MainCameraFragment.DeviceList.remove(device);
		XiMaLaYaMusicCallback.getInstance().setCallback(null);
		server.stop();
		CommonRequest.baseUrl = oldBaseUrl;
		System.clearProperty("ximalaya.api.url");
	}

	private StandInSpeaker speaker() {
		return StandInDevices.get(SPEAKER).speaker;
	}

	/* ------------------------------------------------------------------ library */

	@Test
	public void libraryFromTheMusicScreenListsTheServersCategoriesTagsAndAlbums() throws Exception {
		BlueToothMusicActivity music = startMusicScreen();
		music.findViewById(R.id.network_music_ll).performClick();
		music.findViewById(R.id.music_lib_img).performClick();
		Intent next = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicLibraryScratchableLatexActivity.class.getName(), next.getComponent().getClassName());

		final MusicLibraryScratchableLatexActivity library = Robolectric
				.buildActivity(MusicLibraryScratchableLatexActivity.class, next).setup().get();
		final ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertTrue("the server's categories", waitFor(new Condition() {
			public boolean done() {
				return categories.getAdapter().getCount() == 3;
			}
		}));
		assertEquals("音乐", ((XiMaLaYaCategory) categories.getAdapter().getItem(0)).getCategory_name());
		assertEquals("儿童", ((XiMaLaYaCategory) categories.getAdapter().getItem(2)).getCategory_name());

		final GridView tags = (GridView) library.findViewById(R.id.music_gv);
		assertTrue("the four music tags, each with its album", waitFor(new Condition() {
			public boolean done() {
				return tags.getAdapter().getCount() == 4;
			}
		}));
		List<String> tagNames = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			tagNames.add((String) tags.getAdapter().getItem(i));
		}
		assertEquals("[Radio, Instrumental, Classical, Electronic]", tagNames.toString());

		// a category opens its album page
		categories.getAdapter().getView(2, null, categories).performClick();
		Intent albumsIntent = shadowOf(library).getNextStartedActivity();
		assertEquals(AlbumPlaylistActivity.class.getName(), albumsIntent.getComponent().getClassName());
		AlbumPlaylistActivity playlist = Robolectric.buildActivity(AlbumPlaylistActivity.class, albumsIntent).setup().get();
		assertEquals("儿童", ((TextView) playlist.findViewById(R.id.category_name_tv)).getText().toString());
		final ListView albums = (ListView) playlist.findViewById(R.id.album_listview);
		assertTrue("the category's albums", waitFor(new Condition() {
			public boolean done() {
				return albums.getAdapter().getCount() == 12;
			}
		}));
		View row = albums.getAdapter().getView(0, null, albums);
		String title = ((TextView) row.findViewById(R.id.album_tagname_txt)).getText().toString();
		assertTrue(title, title.startsWith("儿歌") || title.startsWith("故事") || title.startsWith("国学") || title.startsWith("英语"));

		// tapping an album plays it on the speaker
		row.findViewById(R.id.content_ll).performClick();
		assertTrue("the album plays", waitFor(new Condition() {
			public boolean done() {
				return speaker().status == 0 && speaker().playlist.size() > 0;
			}
		}));
	}

	@Test
	public void categoryOpensToItsAlbumsThroughTheSpeaker() throws Exception {
		final MusicLibraryActivity library = startLibrary();
		final ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return categories.getAdapter().getCount() == 3;
			}
		}));
		final XiMaLaYaCategory music = (XiMaLaYaCategory) categories.getAdapter().getItem(0);
		categories.getAdapter().getView(0, null, categories).performClick();
		assertTrue("albums of the category", waitFor(new Condition() {
			public boolean done() {
				return music.mXiMaLaYaAlbumList != null && music.mXiMaLaYaAlbumList.size() > 0;
			}
		}));
		assertTrue(music.isOpen);
		View item = categories.getAdapter().getView(0, null, categories);
		ListView albums = (ListView) item.findViewById(R.id.albums_listview);
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(music.mXiMaLaYaAlbumList.size(), albums.getAdapter().getCount());
		View albumRow = albums.getAdapter().getView(0, null, albums);
		assertEquals(music.mXiMaLaYaAlbumList.get(0).getAlbumName(),
				((TextView) albumRow.findViewById(R.id.album_name_tv)).getText().toString());
	}

	/* ------------------------------------------------------------------ album on the speaker, favourites */

	@Test
	public void albumTracksPlayOnTheSpeakerAndTheStateShows() throws Exception {
		AlbumsInfoActivity album = openFirstAlbum();
		final ListView songs = (ListView) album.findViewById(R.id.album_song_listview);
		int count = songs.getAdapter().getCount();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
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

		// the music screen shows what the speaker plays
		final BlueToothMusicActivity music = startMusicScreen();
		music.findViewById(R.id.network_music_ll).performClick();
		final TextView playing = (TextView) music.findViewById(R.id.xmly_music_title_tv);
		assertTrue("the play state shows", waitFor(new Condition() {
			public boolean done() {
				return first.getSongName().equals(playing.getText().toString());
			}
		}));
		ImageView pause = (ImageView) music.findViewById(R.id.xmly_music_play_pause_ok_img);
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
		final DeviceMusicInfo song = (DeviceMusicInfo) songs.getAdapter().getItem(1);

		songs.getAdapter().getView(1, null, songs).findViewById(R.id.collection_img).performClick();
		assertTrue("added on the speaker and shown", waitFor(new Condition() {
			public boolean done() {
				return speaker().favourites.containsKey(song.getTrack_id()) && song.isCollection();
			}
		}));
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

	/* ------------------------------------------------------------------ SD card / Bluetooth music */

	@Test
	public void bluetoothMusicListAndVolume() throws Exception {
		speaker().volume = 9;
		final BlueToothMusicActivity music = startMusicScreen();
		music.findViewById(R.id.music_ll).performClick();
		final ListView list = (ListView) music.findViewById(R.id.music_list);
		assertTrue("the first page of the speaker's songs", waitFor(new Condition() {
			public boolean done() {
				return list.getAdapter().getCount() == 5;
			}
		}));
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
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return speaker().volume == 12;
			}
		}));
	}

	/* ------------------------------------------------------------------ errors */

	@Test
	public void failingServerShowsTheLibrarysError() throws Exception {
		server.stop();
		final MusicLibraryActivity library = startLibrary();
		final TextView tips = (TextView) library.findViewById(R.id.tips_tv);
		final String failed = library.getString(R.string.HuoQuShuJuShiBai);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return tips.getVisibility() == View.VISIBLE && failed.equals(tips.getText().toString());
			}
		}));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) library.findViewById(R.id.category_listview)).getAdapter().getCount());
	}

	@Test
	public void failingServerShowsTheAlbumPagesError() throws Exception {
		server.stop();
		XiMaLaYaCategory category = new XiMaLaYaCategory();
		category.setCat_id(2);
		category.setCategory_name("音乐");
		Intent intent = new Intent().putExtra("deviceInfo", device).putExtra("XiMaLaYaCategory", category)
				.putExtra("tagName", "Music library");
		AlbumPlaylistActivity playlist = Robolectric.buildActivity(AlbumPlaylistActivity.class, intent).setup().get();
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

	private BlueToothMusicActivity startMusicScreen() {
		// the device list has opened the database before any device screen
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putExtra("device_uid", SPEAKER);
		return Robolectric.buildActivity(BlueToothMusicActivity.class, intent).setup().get();
	}

	private MusicLibraryActivity startLibrary() {
		Intent intent = new Intent().putExtra("deviceInfo", device);
		return Robolectric.buildActivity(MusicLibraryActivity.class, intent).setup().get();
	}

	/** Library -> first category -> its first album (AlbumsInfoActivity with the album's songs). */
	private AlbumsInfoActivity openFirstAlbum() throws Exception {
		final MusicLibraryActivity library = startLibrary();
		final ListView categories = (ListView) library.findViewById(R.id.category_listview);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return categories.getAdapter().getCount() == 3;
			}
		}));
		final XiMaLaYaCategory music = (XiMaLaYaCategory) categories.getAdapter().getItem(0);
		categories.getAdapter().getView(0, null, categories).performClick();
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return music.mXiMaLaYaAlbumList != null && music.mXiMaLaYaAlbumList.size() > 0;
			}
		}));
		ListView albums = (ListView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.albums_listview);
		XiMaLaYaAlbum first = (XiMaLaYaAlbum) albums.getAdapter().getItem(0);
		albums.getAdapter().getView(0, null, albums).performClick();
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(AlbumsInfoActivity.class.getName(), intent.getComponent().getClassName());
		AlbumsInfoActivity album = Robolectric.buildActivity(AlbumsInfoActivity.class, intent).setup().get();
		assertEquals(first.getAlbumName(), ((TextView) album.findViewById(R.id.album_title_tv)).getText().toString());
		final ListView songs = (ListView) album.findViewById(R.id.album_song_listview);
		assertTrue("the album's songs, through the speaker", waitFor(new Condition() {
			public boolean done() {
				return songs.getAdapter().getCount() > 0;
			}
		}));
		assertNotNull(songs.getAdapter().getItem(0));
		return album;
	}

	static boolean waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.done();
	}
}
