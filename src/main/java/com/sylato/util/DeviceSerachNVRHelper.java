/*
 * Finds NVRs on the local network over UDP in the same way as the camera search. One thread
 * broadcasts a 24-byte probe to port 34226 three times. Another receives on a bound DatagramSocket
 * and posts each reply whose command bytes match to the Handler as a LanSerchNVRResult. The
 * threads share datagramSocket, port and IsThreadDisable, and StopListen sets the flag and closes
 * the socket to end the blocking receive. Call setCallBackAndStartListenSearch before Research,
 * since the listener posts to mHandler.
 */
package com.sylato.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.UbiaApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;

public class DeviceSerachNVRHelper {
	 DatagramSocket datagramSocket=null;
	
	 private MulticastSocket ms;
	public Boolean IsThreadDisable = false;
	public int port;
	public static final int HANDLER_MESSAGE_RECEIVE_MSG = 17;
	public static final int HANDLER_MESSAGE_BIND_ERROR = 18;
	public Handler mHandler;
	
	InetAddress mInetAddress;	

	/**
	 * The port is a first choice that StartListen replaces if binding it fails.
	 */
	public DeviceSerachNVRHelper(int ipcamClientPort) {
		this.port = ipcamClientPort;
	}
	public void setCallBackAndStartListenSearch(Handler handler){
		mHandler = handler;
		StartListen();
		StartSearch();
	}
	public void Research()
	{
		if(datagramSocket ==null)
		{
			StopListen();
			// A new listener is started only when the old thread has closed and nulled its socket.
			StartListen();
		}
		
		StartSearch();
	}
	
	public void StartListen()
	{
		new Thread(new Runnable(){
			public void run() {
				byte[] buf = new byte[1024];
				// This flag separates a SocketException from a failed bind from one raised after
				// receiving began, when StopListen closes the socket.
				boolean listening = false;
				try{
					try {
						datagramSocket = new DatagramSocket(null);
						// Reuse-address must be set on the unbound socket before bind.
						datagramSocket.setReuseAddress(true);
						SocketAddress localaddr = new InetSocketAddress(port);
						datagramSocket.bind(localaddr);
						IsThreadDisable = false;	
					
					} catch (Exception e) {
						// binding the requested port failed, fall back to the default search port
						try {
							port = 24220;
							// The fallback socket binds 24224 (port + 4), while the port field
							// keeps 24220.
							datagramSocket = new DatagramSocket(port + 4);
						} catch (SocketException e2) {
							throw e2;
						} catch (Exception e3) {
							throw e3;
						}
					}
					datagramSocket.setBroadcast(true);
					DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
					listening = true;
					while (!IsThreadDisable) {
						if(datagramSocket!=null && datagramSocket.isClosed()) {
							IsThreadDisable = false;
							continue;
						}
						datagramSocket.receive(datagramPacket);
						byte[] result = datagramPacket.getData();
						// Only the first 24 bytes, the size of the probe, are copied for the
						// match.
						byte[] result2 = new byte[24];
						System.arraycopy(result, 0, result2, 0, 24);

						// A reply is accepted when byte 0 is 0x68 and byte 4 is 0x09, the same
						// values the probe carries.
						if(result2[0]==(byte)0x68 && result2[4]==(byte)0x09)
						{

							Message msg = new Message();
							msg.what = HANDLER_MESSAGE_RECEIVE_MSG;
							// The full 1024-byte receive buffer, not the 24-byte copy, is handed
							// to the result.
							msg.obj = new LanSerchNVRResult(result);
							mHandler.sendMessage(msg);
						}
					}
				}
				catch(SocketException e){
					Log.i("port","2222eeeeport="+port+e.getLocalizedMessage());
					// Before listening is set, any SocketException is a bind failure and is always
					// reported; after that, a close by StopListen, which sets the flag, is silent.
					if(mHandler != null && !(listening && IsThreadDisable))
					{
						mHandler.sendEmptyMessage(HANDLER_MESSAGE_BIND_ERROR);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					IsThreadDisable = true;
					LogHelper.e("port","333eeeeport="+port+e.getLocalizedMessage());
				}
				finally {
					if (datagramSocket != null) {
						datagramSocket.close();
						datagramSocket = null;
					}
				}

			}			
		}).start();
	}

	public void StopListen() {
		IsThreadDisable=true;
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}	
	}
	
	
	public void StartSearch() {
		new Thread(new Runnable(){
			public void run() {
				// This is the target used when reading the Wi-Fi broadcast address throws.
				String ipAddress = "255.255.255.255";
				try {
					ms = new MulticastSocket();
					WifiManager wifi = (WifiManager)UbiaApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (!wifi.isWifiEnabled()) {    
					    wifi.setWifiEnabled(true);
					} 
					ipAddress = new WifiAdmin(UbiaApplication.getInstance().getApplicationContext()).getIpAddressBroadcasting();
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
		            ms.setTimeToLive(60);
		            byte[] getData =sUdpMesgType.SearchData();
		            InetAddress group = InetAddress.getByName(ipAddress);
		            System.out.println(group.isMulticastAddress());
		            DatagramPacket sendPacket = new DatagramPacket(getData, getData.length, group, 34226);// Use the specific port
		            Log.i("test", "发送广播数据..............");
					// The probe is sent three times, 500 ms apart, so that one lost broadcast does
					// not hide an NVR.
					ms.send(sendPacket);
                    Thread.sleep(500);
					ms.send(sendPacket);
                    Thread.sleep(500);
					ms.send(sendPacket);
		            ms.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}			
		}).start();
	}

	public static class sUdpMesgType {
		/// <summary>
		/// 数据报长度
		/// </summary>
		short data_len;
		byte start_byte;
		byte type;
		/// <summary>
		/// MESG_APP_SEARCH_DEVICE
		/// </summary>
		static int TYPE_APP_SEARCH_DEVICE = 58;
		int TYPE_APP_SEARCH_DEVICE_OK = 187;
		
		public static byte[] SearchData(){
			// The probe is 24 zero bytes, with 0x68 at index 0 and 0x09 at index 4.
			byte[] bufferSearch = new byte[24];
			bufferSearch[0] = 0x68;//cmd
			bufferSearch[4] = 0x09;
			return bufferSearch;
		}
	}
}
