/*
 * Robolectric tests of the camera command layer: CPPPPIPCChannelManagement for single cameras and
 * CPPPPChannelManagement for NVRs, both run against devices registered in StandInDevices. The file
 * also covers byte-layout round trips of the AVIOCTRLDEFs structures, Packet and JSONCMDIO.
 * Commands go through the managers' static instances, and replies come back on other threads to
 * the Play and GSet recorders set on both managers. waitFor polls those recorders while running
 * the main looper. The managers, BridgeService, WifiApManager and Nvr_Manager keep their callbacks
 * statically, so tearDown frees both sessions, unhooks every recorder and removes the devices.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sylato.BridgeService;
import com.sylato.IOTC.StandInDevices;
import com.sylato.MyCamera;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.manager.CameraManager;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.wifiap.callback.SWifiApCallback;
import com.wifiap.manager.WifiApManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The command layer as the screens use it, against the stand-in devices of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagementTest {

	/**
	 * Uids of the two test devices. Both accept PASSWORD, and the NVR is registered with an extra
	 * argument of 4.
	 */
	static final String CAMERA = "TEST000001CAMERAAAAA";
	static final String NVR = "TEST000002NVRBOXAAAA";
	static final String PASSWORD = "secret1";

	/**
	 * One Play and one GSet serve both managers, so statusOf tells statuses apart by uid.
	 */
	private final Play play = new Play();
	private final GSet gset = new GSet();

	@Before
	public void setUp() {
		StandInDevices.add(CAMERA, "camera", PASSWORD);
		StandInDevices.add(NVR, "nvr", PASSWORD, 4);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(play);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(gset);
		CPPPPChannelManagement.getInstance().setPlayInterface(play);
		CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(gset);
	}

	@After
	public void tearDown() {
		// Sessions are freed first; then every callback a test may have set is cleared, including
		// those on BridgeService, WifiApManager and Nvr_Manager.
		CPPPPIPCChannelManagement.getInstance().Free(CAMERA);
		CPPPPChannelManagement.getInstance().Free(NVR);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
		BridgeService.setCallBack_GSetSystemParmCallbackResult(null);
		WifiApManager.getInstance().release();
		Nvr_Manager.getInstance().setmCallback(null);
		StandInDevices.remove(CAMERA);
		StandInDevices.remove(NVR);
	}

	/* ------------------------------------------------------------------ session */

	@Test
	public void cameraGoesOnlineThroughPlayInterface() throws Exception {
		connectCamera(PASSWORD);
		// The first status the play interface receives is 0, before the 2 that connectCamera
		// waited for.
		assertEquals(Integer.valueOf(0), play.statuses.get(0));
		assertEquals(2, CPPPPIPCChannelManagement.getInstance().getexistCamera(CAMERA).connectionStatus);
		// Any message type other than 0 sets play.mode, so a mode of 0 or more means it has
		// arrived. GetP2Pmode then maps it to 3 for this camera.
		assertTrue("the P2P mode follows", waitFor(new Condition() {
			public boolean done() {
				return play.mode >= 0;
			}
		}));
		assertEquals(3, CPPPPIPCChannelManagement.getInstance().GetP2Pmode(CAMERA, play.mode));
	}

	@Test
	public void nvrGoesOnlineThroughPlayInterface() throws Exception {
		connectNvr(PASSWORD);
		assertEquals(2, CPPPPChannelManagement.getInstance().getexistCamera(NVR).connectionStatus);
	}

	@Test
	public void wrongPasswordIsStatus8() throws Exception {
		// A wrong password ends in status 8 on both managers. The NVR check needs its own
		// condition because statusIs only reads CAMERA.
		CPPPPIPCChannelManagement.getInstance().StartPPPP("", CAMERA, "admin", "wrong", "");
		assertTrue(waitFor(statusIs(8)));
		CPPPPChannelManagement.getInstance().StartPPPP("", NVR, "admin", "wrong", "");
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return play.statusOf(NVR) == 8;
			}
		}));
	}

	@Test
	public void unknownDeviceIsInvalidId() throws Exception {
		// A uid with no registered device ends in status 5.
		CPPPPIPCChannelManagement.getInstance().StartPPPP("", "TEST999999UNKNOWNAAA", "admin", "x", "");
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return play.statusOf("TEST999999UNKNOWNAAA") == 5;
			}
		}));
	}

	@Test
	public void lostSessionIsDeviceNotOnLineAndLogindeviceReconnects() throws Exception {
		connectCamera(PASSWORD);
		// Taking the device offline drives the session to status 6. play.clear drops the earlier
		// 2, so statusIs(2) can only be met by the reconnect that Logindevice starts.
		StandInDevices.get(CAMERA).setOnline(false);
		assertTrue(waitFor(statusIs(6)));
		StandInDevices.get(CAMERA).setOnline(true);
		play.clear();
		CPPPPIPCChannelManagement.getInstance().Logindevice(CAMERA, "admin", PASSWORD);
		assertTrue(waitFor(statusIs(2)));
	}

	@Test
	public void unsetRemovesTheScreenFromEitherManager() {
		// The play interface is set on the NVR manager but unset through the camera manager, and
		// both then report null. So unsetPlayInterface on either manager clears both.
		CPPPPChannelManagement.getInstance().setPlayInterface(play);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(play);
		assertNull(CPPPPChannelManagement.getInstance().play());
		assertNull(CPPPPIPCChannelManagement.getInstance().play());
	}

	@Test
	public void cameraManagerFindsTheSession() throws Exception {
		connectCamera(PASSWORD);
		DeviceInfo device = new DeviceInfo();
		device.UID = CAMERA;
		// CameraManager returns the very MyCamera object the camera manager holds for this uid,
		// and copies its UUID into the DeviceInfo.
		MyCamera camera = CameraManager.getCamera(device);
		assertSame(CPPPPIPCChannelManagement.getInstance().getexistCamera(CAMERA), camera);
		assertEquals(camera.getUUID(), device.UUID);
	}

	/* ------------------------------------------------------------------ parameters */

	@Test
	public void setThenGetParameterThroughGSet() throws Exception {
		connectCamera(PASSWORD);
		final GSet bridge = new GSet();
		// A second recorder on BridgeService checks that the MIC reply reaches both it and the
		// manager's callback.
		BridgeService.setCallBack_GSetSystemParmCallbackResult(bridge);
		// The 33 set here is read back as advance[15], the sixteenth int argument of the advance
		// info callback.
		CPPPPIPCChannelManagement.getInstance().SetMICParam(CAMERA, 33);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return gset.calls.contains("SetMIC:0") && bridge.calls.contains("SetMIC:0");
			}
		}));
		gset.advance = null; // the one the camera sent on line came before the MIC reply
		CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(CAMERA);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return gset.advance != null;
			}
		}));
		assertEquals(33, gset.advance[15]);
		// The raw reserved block must be at least 176 bytes long.
		assertTrue(gset.reserved.length >= 176);
		assertTrue("961 tells the live view the info is there", play.gets.contains(961));
	}

	@Test
	public void nvrChildParameterIsKeptPerChannel() throws Exception {
		connectNvr(PASSWORD);
		// Speak value 17 goes to channel 1. Reading channel 0 still gives 80 at advance[14], while
		// channel 1 gives 17.
		CPPPPChannelManagement.getInstance().SetSpeakParam(NVR, 17, 1);
		assertTrue(waitFor(gsetCall("SetSpeak:0")));
		CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(NVR, 0);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return gset.advance != null;
			}
		}));
		assertEquals(80, gset.advance[14]);
		// Cleared so that the next wait only sees the channel 1 reply.
		gset.advance = null;
		CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(NVR, 1);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return gset.advance != null;
			}
		}));
		assertEquals(17, gset.advance[14]);
	}

	@Test
	public void newPasswordIsNeededForTheNextLogin() throws Exception {
		connectCamera(PASSWORD);
		// Once the password change is acknowledged, the session is stopped and started again with
		// the old password. play.clear removes the earlier status 2, so only the new login's
		// result counts, and it must be 8.
		CPPPPIPCChannelManagement.getInstance().SetNewPasswordParam(CAMERA, PASSWORD, "newpass");
		assertTrue(waitFor(gsetCall("SetNewPassword:0")));
		CPPPPIPCChannelManagement.getInstance().StopPPPP(CAMERA);
		play.clear();
		CPPPPIPCChannelManagement.getInstance().StartPPPP("", CAMERA, "admin", PASSWORD, "");
		assertTrue(waitFor(statusIs(8)));
	}

	/* ------------------------------------------------------------------ Wi-Fi */

	@Test
	public void wifiListIsParsedIntoSWifiAp() throws Exception {
		connectCamera(PASSWORD);
		// A synchronized list, because the WifiApManager callback runs on a background thread
		// while the test reads the list.
		final List<AVIOCTRLDEFs.SWifiAp> fromManager = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SWifiAp>());
		WifiApManager.getInstance().setCallback(new SWifiApCallback() {
			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> list) {
				fromManager.addAll(list);
			}
		});
		// The same network list reaches three receivers: GSet as raw bytes and a count, the
		// WifiApManager callback as parsed SWifiAp objects, and Play as a count.
		CPPPPIPCChannelManagement.getInstance().GetListWifiAp(CAMERA);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return gset.wifi != null && !fromManager.isEmpty();
			}
		}));
		assertEquals(3, gset.wifiCount);
		List<AVIOCTRLDEFs.SWifiAp> parsed = AVIOCTRLDEFs.SWifiAp.parseList(gset.wifi);
		assertEquals(3, parsed.size());
		// After the raw bytes are parsed, the first network is Home-WiFi with status 0 and signal
		// 90.
		assertEquals("Home-WiFi", parsed.get(0).toString());
		assertEquals(0, parsed.get(0).status);
		assertEquals(90, parsed.get(0).signal);
		assertEquals("Home-WiFi", fromManager.get(0).toString());
		assertEquals(3, play.wifiCount);
	}

	@Test
	public void wifiConnectionChangesTheState() throws Exception {
		connectNvr(PASSWORD);
		// Connects to Office-5G, then asks for the Wi-Fi state of channel 0. GSet records the
		// callback's first argument, so the expected WifiState:Office-5G:3 shows that this
		// argument carries the SSID set above, not the NVR uid.
		CPPPPChannelManagement.getInstance().SetWifiConnection(NVR, "Office-5G", "longenough", (byte) 1, (byte) 6, 0);
		assertTrue(waitFor(gsetCall("SetWifi:0")));
		CPPPPChannelManagement.getInstance().getWifiState(NVR, 0);
		assertTrue(waitFor(gsetCall("WifiState:Office-5G:3")));
	}

	/* ------------------------------------------------------------------ 433 sensors, alarm areas */

	@Test
	public void sensorListArrivesAsRecords() throws Exception {
		connectCamera(PASSWORD);
		// Write433Data takes the io type, the request built by parseContent and its length. The
		// length is a 16-byte head plus the data: 16 here with no data, and 88 below for 72 bytes.
		// GSet parses sensor records from the chunks sent before the end marker, and two are
		// expected.
		CPPPPIPCChannelManagement.getInstance().Write433Data(CAMERA, 8450,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16);
		assertTrue(waitFor(gsetCall("433:8451:3:end")));
		assertEquals(2, gset.sensors.size());
		assertEquals("Front door", string(gset.sensors.get(0).getName()));
		assertEquals(0, gset.sensors.get(0).getbDefenceIndex());
		assertEquals("Remote", string(gset.sensors.get(1).getName()));
	}

	@Test
	public void pairedSensorIsAddedAndListed() throws Exception {
		connectCamera(PASSWORD);
		CPPPPIPCChannelManagement.getInstance().Write433Data(CAMERA, 8458,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, 0, 0, 0, Packet.intToByteArray_Little(0)), 16);
		// The first request uses command 0 with a four-byte zero as data. The device then pushes
		// 8193 with command 0 and the end flag.
		assertTrue("the device pushes the learned sensor", waitFor(gsetCall("433:8193:0:end")));
		// Adding Kitchen sends command 0 with 72 bytes of add info and save index 1. The reply
		// comes back as command 2 with the end flag.
		CPPPPIPCChannelManagement.getInstance().Write433Data(CAMERA, 8450,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, 72, 0, 1,
						AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT.parsesAddInfoType("Kitchen".getBytes(), 0xff,
								"Kitchen".getBytes(), 0)), 88);
		assertTrue("add ends as an edit", waitFor(gsetCall("433:8451:2:end")));
		CPPPPIPCChannelManagement.getInstance().Write433Data(CAMERA, 8450,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16);
		assertTrue(waitFor(gsetCall("433:8451:3:end")));
		// A new list request then returns Kitchen third, after the two sensors the device already
		// had.
		assertEquals("Kitchen", string(gset.sensors.get(2).getName()));
	}

	@Test
	public void defenceStateIsKept() throws Exception {
		connectNvr(PASSWORD);
		// The NVR overload takes a trailing channel, 0 here. Commands 3 and 7 both reply without
		// the end flag, so GSet tags them more. calls is cleared between the two requests so that
		// the second wait cannot be met by the first reply.
		CPPPPChannelManagement.getInstance().Write433Data(NVR, 8458,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, Packet.intToByteArray_Little(0)), 16, 0);
		assertTrue(waitFor(gsetCall("433:8459:3:more")));
		gset.calls.clear();
		CPPPPChannelManagement.getInstance().Write433Data(NVR, 8458,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(7, 0, 0, 0, Packet.intToByteArray_Little(0)), 16, 0);
		assertTrue(waitFor(gsetCall("433:8459:7:more")));
		// The first little-endian int of the last reply must be 0, which the assertion labels
		// armed.
		assertEquals("armed", 0, Packet.byteArrayToInt_Little(gset.last433, 0));
	}

	/* ------------------------------------------------------------------ NVR */

	@Test
	public void nvrChildListReachesNvrManager() throws Exception {
		connectNvr(PASSWORD);
		final List<DeviceInfo> children = Collections.synchronizedList(new ArrayList<DeviceInfo>());
		final boolean[] end = new boolean[1];
		// Each child arrives in its own getNvrDeviceList call with isEnd false. A final call with
		// isEnd true only marks the end, so end[0] decides when the list is complete.
		Nvr_Manager.getInstance().setmCallback(new NvrAdapter() {
			@Override
			public void getNvrDeviceList(String uid, boolean isEnd, DeviceInfo child) {
				if (isEnd) {
					end[0] = true;
				} else {
					children.add(child);
				}
			}
		});
		CPPPPChannelManagement.getInstance().getNvrDeviceList(NVR);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return end[0];
			}
		}));
		// Two children are expected: the first on channel 0, named CH1 and online; the second
		// carries the NVR's own uid as UID.
		assertEquals(2, children.size());
		assertEquals(0, children.get(0).getiChannel());
		assertEquals("CH1", children.get(0).nickName);
		assertTrue(children.get(0).online);
		assertEquals(NVR, children.get(1).UID);
	}

	@Test
	public void nvrReportsAChangeOfItsChannels() throws Exception {
		connectNvr(PASSWORD);
		final List<String> changed = Collections.synchronizedList(new ArrayList<String>());
		Nvr_Manager.getInstance().setmCallback(new NvrAdapter() {
			@Override
			public void channelHasNewChange(String uid) {
				changed.add(uid);
			}
		});
		// Replacing channel 0 with 1 makes the NVR report a change, which Nvr_Manager passes to
		// channelHasNewChange with the NVR's uid.
		CPPPPChannelManagement.getInstance().replaceNvrChildChannel(NVR, 0, 1);
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return changed.contains(NVR);
			}
		}));
	}

	@Test
	public void nvrDiskReplyIsOneDiskWithNoEndMarker() throws Exception {
		connectNvr(PASSWORD);
		// The disk request goes first. Waiting for the device info reply to the later request lets
		// the disk reply arrive before the count is checked. Exactly one NvrDiskInfo must arrive,
		// with no trailing null entry.
		CPPPPChannelManagement.getInstance().getNvrDiskInfo(NVR);
		CPPPPChannelManagement.getInstance().getMainDeviceInfo(NVR);
		assertTrue("the reply to the request sent next arrives", waitFor(gsetCall("NvrInfo")));
		assertEquals("no null after the disk (NvrSettingActivity shows a null as a failure)", 1, gset.disks.size());
		assertTrue(gset.disks.get(0).getTotalSpace() > gset.disks.get(0).getFreeSpace());
	}

	/* ------------------------------------------------------------------ layouts */

	@Test
	public void packetIsLittleEndian() {
		// Little endian means the lowest byte comes first: 0x12345678 becomes 78 56 34 12 and
		// reads back unchanged. Shorts round-trip the same way.
		byte[] b = Packet.intToByteArray_Little(0x12345678);
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, b);
		assertEquals(0x12345678, Packet.byteArrayToInt_Little(b, 0));
		assertEquals((short) 0x1234, Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little((short) 0x1234), 0));
	}

	@Test
	public void wifiListRoundTrip() {
		List<AVIOCTRLDEFs.SWifiAp> list = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
		// The arguments after the SSID land at bytes 32 to 35 of the record: mode 1, enctype 6,
		// signal 70, status 0.
		list.add(new AVIOCTRLDEFs.SWifiAp("Net".getBytes(), (byte) 1, (byte) 6, (byte) 70, (byte) 0));
		byte[] bytes = AVIOCTRLDEFs.SWifiAp.toListBytes(list);
		// toListBytes writes a four-byte little-endian count, then one 36-byte record per network,
		// so one network gives 4 + 36 bytes.
		assertEquals(4 + 36, bytes.length);
		assertEquals(1, Packet.byteArrayToInt_Little(bytes, 0));
		// the record as FastConfigureCameraActivity reads it: mode @32, enctype @33, signal @34, status @35
		assertEquals(1, bytes[4 + 32]);
		assertEquals(6, bytes[4 + 33]);
		assertEquals(70, bytes[4 + 34]);
		assertEquals("Net", AVIOCTRLDEFs.SWifiAp.parseList(bytes).get(0).toString());
	}

	@Test
	public void sensorRequestAndReplyRoundTrip() {
		// A 40-byte sensor record with Door at offset 0 and 5 at byte 32, which sSensorInfoType
		// reads back as the sensor index.
		byte[] sensor = new byte[40];
		System.arraycopy("Door".getBytes(), 0, sensor, 0, 4);
		sensor[32] = 5;
		// The request is a 16-byte head plus the 40 data bytes, 56 in all. The parser returns
		// command 2, save index 5, and data that parses back into the sensor.
		byte[] request = AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 40, 5, 1, sensor);
		assertEquals(56, request.length);
		AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT parsed = new AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT(request);
		assertEquals(2, parsed.getCmd());
		assertEquals(5, parsed.getSaveIndex());
		assertEquals(5, new AVIOCTRLDEFs.sSensorInfoType(parsed.getData()).getbSensorIndex());

		// The reply head is built from 2, 5, 0 and 1 and reads back as command 2, save index 5 and
		// end flag 1. It is followed by the result, a little-endian int at offset 24.
		byte[] reply = AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead.parseContent(2, 5, 0, 1, Packet.intToByteArray_Little(0));
		AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead head = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(reply);
		assertEquals(2, head.getCmd());
		assertEquals(1, head.getEngFlag());
		assertEquals(5, head.getSaveIndex());
		assertEquals("result int @24", 0, Packet.byteArrayToInt_Little(reply, 24));
	}

	@Test
	public void alarmAreaRoundTrip() {
		// An area built from save index 3 and the name Garden comes out as 36 bytes. It parses
		// back with defence enabled as 1, a value the builder sets without being passed it.
		AVIOCTRLDEFs.sDefenceAreaInfoType area = AVIOCTRLDEFs.sDefenceAreaInfoType.parsesDefenceAreaInfoType((short) 3,
				"Garden".getBytes());
		byte[] bytes = area.GetsDefenceAreaInfoType();
		assertEquals(36, bytes.length);
		AVIOCTRLDEFs.sDefenceAreaInfoType back = new AVIOCTRLDEFs.sDefenceAreaInfoType(bytes);
		assertEquals(3, back.getSaveIndex());
		assertEquals(1, back.getbDefenseEnable());
		assertEquals("Garden", string(back.getName()));
	}

	@Test
	public void jsonErrorReplyKeepsItsCommand() {
		// An error reply keeps its cmd and serial alongside its negative code.
		JSONCMDIO reply = new JSONCMDIO("{\"cmd\":1005,\"serial\":7,\"code\":-3}".getBytes());
		assertEquals(-3, reply.getCode());
		assertEquals(1005, reply.getCmd());
		assertEquals(7, reply.getSerial());
	}

	/* ------------------------------------------------------------------ helpers */

	private void connectCamera(String password) throws InterruptedException {
		// Logs in as admin with empty first and last arguments, then waits for status 2.
		CPPPPIPCChannelManagement.getInstance().StartPPPP("", CAMERA, "admin", password, "");
		assertTrue("the camera goes on line", waitFor(statusIs(2)));
	}

	private void connectNvr(String password) throws InterruptedException {
		// The NVR login passes its last argument as a fixed string, then waits for the NVR's own
		// status 2.
		CPPPPChannelManagement.getInstance().StartPPPP("", NVR, "admin", password,
				"PFLXPHPGLKASSULNHUPELQPCEEHXEPEHIHLRIAAOLOARIBSQSTLPHZPAHYEJLUERPDLMLNLKEIHWEGHUHXIEEOEEEHELEK-$$");
		assertTrue("the NVR goes on line", waitFor(new Condition() {
			public boolean done() {
				return play.statusOf(NVR) == 2;
			}
		}));
	}

	/**
	 * Matches the latest status received for CAMERA only; NVR waits build their own condition.
	 */
	private Condition statusIs(final int status) {
		return new Condition() {
			public boolean done() {
				return play.statusOf(CAMERA) == status;
			}
		};
	}

	/**
	 * Matches once GSet has recorded exactly this call string, e.g. SetMIC:0 for a MIC reply with
	 * result 0.
	 */
	private Condition gsetCall(final String call) {
		return new Condition() {
			public boolean done() {
				return gset.calls.contains(call);
			}
		};
	}

	/**
	 * The check polled by waitFor; implementations read the recorders, which callback threads
	 * fill.
	 */
	interface Condition {
		boolean done();
	}

	/** Lets the device and session threads run, and the main looper what they posted. */
	static boolean waitFor(Condition condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, running the main looper first on each pass, and
		// checks once more after the deadline. It returns false rather than failing, so callers
		// wrap it in assertTrue with their own message.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.done();
	}

	/**
	 * Decodes the bytes up to the first zero, or to the end of the array, with the platform
	 * charset; e.g. Door followed by zeros gives Door.
	 */
	static String string(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n);
	}

	/** Records what a screen's PlayInterface gets. */
	static class Play implements BridgeService.PlayInterface {
		/**
		 * statuses and statusUids are parallel lists: entry i of each comes from the same status
		 * message. Adding, reading and clearing are all synchronized on the Play, so the two lists
		 * stay the same length.
		 */
		final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
		final List<String> statusUids = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> gets = Collections.synchronizedList(new ArrayList<Integer>());
		volatile int mode = -1;
		volatile int wifiCount = -1;

		/**
		 * Scans all entries and keeps the last match, so it returns the latest status for uid, or
		 * -1 when none has arrived yet.
		 */
		synchronized int statusOf(String uid) {
			int status = -1;
			for (int i = 0; i < statuses.size(); i++) {
				if (uid.equals(statusUids.get(i))) {
					status = statuses.get(i);
				}
			}
			return status;
		}

		synchronized void clear() {
			statuses.clear();
			statusUids.clear();
		}

		/**
		 * Message type 0 carries a connection status in param; any other type is taken as the P2P
		 * mode.
		 */
		public synchronized void callBackMessageNotify(String did, int msgType, int param) {
			if (msgType == 0) {
				statusUids.add(did);
				statuses.add(param);
			} else {
				mode = param;
			}
		}

		public void callBackH264Data(String did, byte[] h264, int type, int size, int width, int height, int channel, AVFrame av) {
		}

		public void callBaceVideoData(String did, byte[] videobuffer, int h264Data, int len, int width, int height, int timestamp) {
		}

		public void callBackAudioData(byte[] data, int length, int nCodecId, long sec) {
		}

		public void callBackRecordFileSearchResult(String did, byte[] filename, int recordType, long time, int headpos,
				int endpos, int fileType, int cmdId) {
		}

		public void callBack_PlayBackControlResult(String did, int enActionType, int result) {
		}

		public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		}

		/**
		 * Records each parameter type received, e.g. 961 after the advance info request.
		 */
		public void callBackGetSystemParamsResult(String did, int paramType, int result) {
			gets.add(paramType);
		}

		public void callBackCameraParamNotify(String did, int resolution, int vox, int flip, int EnvMode, int Record,
				int ircut, int InfraredLed) {
		}

		public void callBackCameraParamInfo(String did, String password, String ssid, int resolution, int Brightness,
				int Contrast, int Hue, int Saturation, int flip, int EnvMode, int TimeZone, int PIROnOff,
				int MotionDetection, int RecordType, int RecordTime) {
		}

		public void callBackCameraAdvanceInfo(String did, String tver, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode, int IF_I, int IF_P,
				int IF_Prog, int cvbr, int fps, int soft_mcu, int mode, int Bootmode, int h264only, int eq,
				int MinBitRate, int MaxBitRate, int CanWrLogo, int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE,
				int iVideoResolutionMask, int iVideoResVer, int reserved1, int reserved2, byte[] old, String mac,
				String cur_ver, String patch_ver, String externMark, String panorama_Mode, int myStreamType) {
		}

		public void CallBack_CameraCapabilityInfo(String tver, String did, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode, int IF_I, int IF_P,
				int IF_Prog, int cvbr, int fps, int soft_mcu, int mode, int Bootmode, int h264only, int eq,
				int MinBitRate, int MaxBitRate, int CanWrLogo, int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE,
				int iVideoResolutionMask, int iVideoResVer, int iWifiPlugType, int reserved1, int reserved2) {
		}

		public void callBackGetWIFIList(String did, byte[] wifiData, int dataCount) {
			wifiCount = dataCount;
		}

		public void callBack433Data(String did, byte[] data, int dataType, int Eventtype, int Allcounts, int SaveIndex,
				int EndFlag, int seq, int channel) {
		}

		public void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int channel, int extra3) {
		}

		public void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype, int timeOfDaySec,
				int extra1, int extra2, int extra3, int channel, int alarmChannel) {
		}

		public void Callback_GetPresetList(String presetName, int presetIndex, boolean isEnd) {
		}

		public void callback_presetAddSuccess(boolean b) {
		}

		public void callback_presetDelOneSuccess(boolean b) {
		}

		public void callback_presetReSuccess(boolean b) {
		}

		public void callback_GetPresetGuradsInfo(String name, String presetName, int presetIndex, int guardTime,
				int enable) {
		}

		public void playStartError(int error) {
		}
	}

	/** Records what a screen's GSet callback gets. */
	static class GSet implements BridgeService.CallBack_GSetSystemParmCallbackResult {
		/**
		 * Each reply is recorded as a name and result, e.g. SetWifi:0. The volatile fields hold
		 * the latest payloads, written on callback threads and read by the test thread.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final List<AVIOCTRLDEFs.sSensorInfoType> sensors = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.sSensorInfoType>());
		final List<NvrDiskInfo> disks = Collections.synchronizedList(new ArrayList<NvrDiskInfo>());
		volatile int[] advance;
		volatile byte[] reserved;
		volatile byte[] wifi;
		volatile int wifiCount;
		volatile byte[] last433;

		public void CallBack_SetMICParamCallback(String did, int result, int type) {
			calls.add("SetMIC:" + result);
		}

		public void CallBack_SetSpeakParamCallback(String did, int result, int type) {
			calls.add("SetSpeak:" + result);
		}

		public void CallBack_SetTimeZoneParamCallback(String did, int result, int type) {
			calls.add("SetTimeZone:" + result);
		}

		public void CallBack_SetIRParamCallback(String did, int result, int type) {
			calls.add("SetIR:" + result);
		}

		public void CallBack_SetIRLedParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetPIRParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetMotiondetectParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetAlarmModeParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetRecordTypeParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetVideoModeParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetEnvironmentModeParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetOSDItemParamCallback(String did, int result, int type) {
		}

		public void CallBack_SetNewPasswordParamCallback(String did, int result, int type) {
			calls.add("SetNewPassword:" + result);
		}

		public void CallBack_SetWifiParamCallback(String did, int result, int type) {
			calls.add("SetWifi:" + result);
		}

		public void CallBack_SetFormatSDParamCallback(String did, int result, int type) {
		}

		public void CallBackGetWIFIList(String did, byte[] ut, int WIFICount) {
			wifiCount = WIFICount;
			wifi = ut;
		}

		public void CallBack_GetRecordTimeWeekResult(String did, byte[] byRecordTimeWeekBuff, int iBuffLen) {
		}

		public void CallBackCameraAdvanceInfo(String did, String tver, String AESKey, int v0, int v1, int v2,
				int v3, int v4, int v5, int v6, int v7, int v8, int v9, int v10, int v11, int v12, int v13, int v14,
				int v15, int v16, int v17, int v18, int v19, int v20, int v21, int v22, int v23, int v24, int v25,
				byte[] old, String mac, String cur_ver, String patch_ver, String externMark, String panorama_Mode,
				int myStreamType) {
			// Index i of advance holds vi, so advance[15] is v15 and advance[14] is v14.
			reserved = old;
			advance = new int[] { v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16, v17,
					v18, v19, v20, v21, v22, v23, v24, v25 };
		}

		public void CallBack_CameraCapabilityInfo(String tver, String did, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode, int IF_I, int IF_P,
				int IF_Prog, int cvbr, int fps, int soft_mcu, int mode, int Bootmode, int h264only, int eq,
				int MinBitRate, int MaxBitRate, int CanWrLogo, int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE,
				int iVideoResolutionMask, int iVideoResVer, int iWifiPlugType, int reserved1, int reserved2) {
		}

		public void CallBack_Get_Updatefileinfo(String DID, UpdateType utDate) {
		}

		public void callBack433Data(String did, byte[] data, int ioType, int cmd, int count, int saveIndex,
				int endFlag, int seq, int channel) {
			// Only 8451 chunks of command 3 without the end flag are split into 40-byte sensor
			// records; with count 2 these are bytes 0 to 39 and 40 to 79. Every chunk is kept as
			// last433 and tagged end when endFlag is 1, otherwise more.
			if (ioType == 8451 && cmd == 3 && endFlag == 0) {
				for (int i = 0; i < count; i++) {
					byte[] one = new byte[40];
					System.arraycopy(data, i * 40, one, 0, 40);
					sensors.add(new AVIOCTRLDEFs.sSensorInfoType(one));
				}
			}
			last433 = data;
			calls.add("433:" + ioType + ":" + cmd + ":" + (endFlag == 1 ? "end" : "more"));
		}

		public void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int channel, int extra3) {
		}

		public void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype, int timeOfDaySec,
				int extra1, int extra2, int extra3, int channel, int alarmChannel) {
		}

		public void getWifiState(String did, int getWifiStatus, int iPreState) {
			calls.add("WifiState:" + did + ":" + getWifiStatus);
		}

		public void getNvrDeviceInfoCallback(String did, String NVRVer, String HardVer, String nvrType,
				String NvrSoftPatchVer, String sWifiName, String sWifiPassWord, byte[] HardWareVersion) {
			calls.add("NvrInfo");
		}

		public void callBackIpcAllConfiguration(boolean isPass) {
		}

		public void CallBack_SetSensorAddPreset(boolean success) {
		}

		public void CallBack_DelSensorToPreset(boolean success) {
		}

		public void callBackGetNvrDiskInfo(NvrDiskInfo mNvrDiskInfo) {
			disks.add(mNvrDiskInfo);
		}
	}

	/**
	 * An empty implementation of NvrManagerInterface, so that a test overrides just the method it
	 * waits on.
	 */
	static class NvrAdapter implements NvrManagerInterface {
		public void getNvrInfo(String UID, boolean isLoginSuccess, int eventType, int relatedId) {
		}

		public void getNvrDeviceList(String UID, boolean isSuccess, DeviceInfo deviceInfo) {
		}

		public void searchNvrDeviceInfo(boolean isSuccess, DeviceInfo deviceInfo) {
		}

		public void nvrChildConectInfo(DeviceInfo deviceInfo, int eventCode) {
		}

		public void channelHasNewChange(String UID) {
		}

		public void replaceNvrChildChannel(boolean isSuccess) {
		}

		public void addNvrDevice(String oldUID, boolean isSuccess) {
		}

		public void getNvrApAccout(String UID, String password, boolean isSuccess) {
		}

		public void delNvrDevice(String UID, boolean isSuccess) {
		}

		public void startApConnectionListener(boolean isSuccess) {
		}

		public void startPlayLive(boolean isSuccess) {
		}

		public void editNvrDevicePwd(String oldUID, boolean isSuccess) {
		}

		public void editNvrDevice(String UID, boolean isSuccess) {
		}

		public void getNvrChildDeviceCurrentImg(String UID, int channel, Bitmap mBitmap) {
		}

		public void getNvrChildDeviceConnectionState(String UID, int channel, int state, int status, boolean isRefresh) {
		}
	}
}
