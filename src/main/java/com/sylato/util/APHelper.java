/*
 * Sends Wi-Fi credentials over UDP to the device at ipString until it answers. startWork binds one
 * reusable socket on the fixed port and starts two threads on it: a sender that rebuilds and sends
 * the frame every second, and a receiver that blocks waiting for replies. The threads share the
 * socket field and two volatile flags. A matching reply, a closed socket or stopListen clears both
 * flags, and the result reaches mHandler as one empty message.
 */
package com.sylato.util;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 热点（AP）方式配网：手机连着设备的热点时，把家里 Wi-Fi 的名称和密码发给设备（ipString:24216），
 * 每秒重发一次直到设备应答。应答第2字节与命令相同，第3字节为0表示设备收下了。
 * 与 KeerperAPWiFiHelper 同一套报文（0xa8 开头）。成功回调 1111，设备拒绝回调 1112。
 */
public class APHelper {

	private static final int AP_PORT = 24216;
	private static final int CMD_SET_WIFI = 24;
	private static final int GET_MESSAGE_SUCCESS = 1111;
	private static final int GET_MESSAGE_ERROR = 1112;

	/**
	 * These fields are read afresh on every send cycle, so set them before startWork. Later
	 * changes show up on the next resend.
	 */
	public String account = "";
	public String password = "";
	public String ipString = "";
	public int ipAddress = 0;

	private Context mContext;
	private DatagramSocket socket;
	private volatile boolean isSending = true;
	private volatile boolean isListening = true;
	private Handler mHandler;

	public APHelper(Context context) {
		this.mContext = context;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 0xa8, 命令, SSID长度, SSID(32), 密码长度, 密码(64), 手机IP(4, 小端)
	 */
	private byte[] initSendData() {
		// Bytes come from the default charset. Anything past 32 SSID bytes or 64 password bytes is
		// dropped and unused slots stay zero, so the frame is always 104 bytes long.
		byte[] ssid = account == null ? new byte[0] : account.getBytes();
		byte[] pwd = password == null ? new byte[0] : password.getBytes();
		int ssidLen = Math.min(ssid.length, 32);
		int pwdLen = Math.min(pwd.length, 64);
		byte[] sendData = new byte[2 + 1 + 32 + 1 + 64 + 4];
		int i = 0;
		sendData[i++] = (byte) 0xa8;
		sendData[i++] = CMD_SET_WIFI;
		sendData[i++] = (byte) ssidLen;
		System.arraycopy(ssid, 0, sendData, i, ssidLen);
		i += 32;
		sendData[i++] = (byte) pwdLen;
		System.arraycopy(pwd, 0, sendData, i, pwdLen);
		i += 64;
		// Lowest byte first: 0x04030201 is sent as 01, 02, 03, 04.
		sendData[i++] = (byte) (ipAddress & 0xFF);
		sendData[i++] = (byte) ((ipAddress >> 8) & 0xFF);
		sendData[i++] = (byte) ((ipAddress >> 16) & 0xFF);
		sendData[i] = (byte) ((ipAddress >> 24) & 0xFF);
		return sendData;
	}

	public void startWork() {
		isSending = true;
		isListening = true;
		try {
			// The socket is created unbound so that address reuse can be set before bind. If
			// binding fails, the handler gets the error code and no thread starts.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(AP_PORT));
		} catch (SocketException e1) {
			e1.printStackTrace();
			if (mHandler != null) {
				mHandler.sendEmptyMessage(GET_MESSAGE_ERROR);
			}
			return;
		}
		startSend();
		startRecive();
	}

	private void startSend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isSending) {
					byte[] sendData = initSendData();
					try {
						InetAddress address = InetAddress.getByName(ipString);
						DatagramPacket packet = new DatagramPacket(sendData, sendData.length, address, AP_PORT);
						DatagramSocket s = socket;
						if (s != null) {
							s.send(packet);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void startRecive() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isListening) {
					byte[] recivedata = new byte[1024];
					DatagramPacket rpacket = new DatagramPacket(recivedata, recivedata.length);
					try {
						DatagramSocket s = socket;
						// Once stopListen has closed or cleared the socket, both loops are told to
						// end instead of spinning here.
						if (s == null || s.isClosed()) {
							isSending = false;
							isListening = false;
							continue;
						}
						s.receive(rpacket);
						// Only frames that echo the header byte and the command byte count. Other
						// packets are ignored and listening goes on.
						if (rpacket.getLength() >= 3 && (recivedata[0] & 0xFF) == 0xa8
								&& (recivedata[1] & 0xFF) == CMD_SET_WIFI) {
							isSending = false;
							isListening = false;
							if (mHandler != null) {
								mHandler.sendEmptyMessage(recivedata[2] == 0 ? GET_MESSAGE_SUCCESS : GET_MESSAGE_ERROR);
							}
						}
					} catch (IOException e) {
						// stopListen closes the socket to break out of receive. The trace is
						// therefore printed only when listening was not meant to stop.
						if (isListening) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	public void stopListen() {
		isSending = false;
		isListening = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
