package com.sylato.util;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.LanSearchResult;
import com.tutk.IOTC.Packet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * 配网（声波/组播/WPS）时等设备上线：设备连上 Wi-Fi 后向手机的 port（24240）报到。
 * 报到包可以是局域网搜索的应答格式（0x1234, 187, UID 在第16字节起），也可以就是 UID 文本。
 * 收到后回调 what=2（data "UID"），并向 TARGET_ADDRESS（端口为报到包的源端口）回一个确认包（0x1234, 59, UID），让设备停止报到。
 * 端口绑定失败时回调 what=1。
 */
public class UDPHelper {

	/** 确认包的目标地址，设置项 ubia.udphelper.host（默认局域网广播，测试里设为 127.0.0.1） */
	public static String TARGET_ADDRESS = System.getProperty("ubia.udphelper.host", "255.255.255.255");

	private static final int MAGIC = 0x1234;
	private static final int TYPE_DEVICE_REPORT = 187;
	private static final int TYPE_APP_ACK = 59;

	private volatile boolean IsThreadDisable = false;
	private int port;
	private WifiManager.MulticastLock lock;
	private DatagramSocket datagramSocket;
	private Handler mHandler;

	public UDPHelper(int port, WifiManager manager) {
		this.port = port;
		if (manager != null) {
			this.lock = manager.createMulticastLock("UDPHelper");
		}
	}

	public void setCallBack(Handler handler) {
		this.mHandler = handler;
	}

	public void StartListen() {
		IsThreadDisable = false;
		new Thread(new Runnable() {
			public void run() {
				byte[] message = new byte[1024];
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket(null);
					datagramSocket = socket;
					socket.setReuseAddress(true);
					socket.bind(new InetSocketAddress(port));
					socket.setBroadcast(true);
				} catch (Exception e) {
					e.printStackTrace();
					if (socket != null) {
						socket.close();
						if (datagramSocket == socket) {
							datagramSocket = null;
						}
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1);
					}
					return;
				}
				if (lock != null) {
					lock.acquire();
				}
				try {
					DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
					while (!IsThreadDisable) {
						datagramPacket.setLength(message.length);
						socket.receive(datagramPacket);
						String uid = getReportUID(datagramPacket);
						if (uid == null || uid.length() == 0) {
							continue;
						}
						LogHelper.d("UDPHelper", datagramPacket.getAddress().getHostAddress() + " 设备上线 UID:" + uid);
						sendAck(uid, datagramPacket.getPort());
						if (mHandler != null && !IsThreadDisable) {
							Message msg = mHandler.obtainMessage(2);
							Bundle bundle = new Bundle();
							bundle.putString("UID", uid);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					if (!IsThreadDisable) {
						e.printStackTrace();
					}
				} finally {
					if (lock != null && lock.isHeld()) {
						lock.release();
					}
					socket.close();
					if (datagramSocket == socket) {
						datagramSocket = null;
					}
				}
			}
		}).start();
	}

	public void StopListen() {
		IsThreadDisable = true;
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
	}

	private String getReportUID(DatagramPacket packet) {
		byte[] data = packet.getData();
		int len = packet.getLength();
		if (len >= 3 && (Packet.byteArrayToShort_Little(data, 0) & 0xFFFF) == MAGIC) {
			if ((data[2] & 0xFF) != TYPE_DEVICE_REPORT) {
				return null;
			}
			return StringUtils.tirmString(new LanSearchResult(packet).UID);
		}
		byte[] text = new byte[len];
		System.arraycopy(data, 0, text, 0, len);
		return StringUtils.dealUIDData(StringUtils.getStringFromByte(text));
	}

	private void sendAck(String uid, int replyPort) {
		DatagramSocket socket = null;
		try {
			byte[] uidBytes = uid.getBytes();
			byte[] buf = new byte[4 + 20];
			byte[] head = Packet.shortToByteArray_Little((short) MAGIC);
			System.arraycopy(head, 0, buf, 0, 2);
			buf[2] = (byte) TYPE_APP_ACK;
			System.arraycopy(uidBytes, 0, buf, 4, Math.min(uidBytes.length, 20));
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			InetAddress address = InetAddress.getByName(TARGET_ADDRESS);
			socket.send(new DatagramPacket(buf, buf.length, address, replyPort));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
