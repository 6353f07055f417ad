/*
 * Runs a UDP request-and-reply exchange on port 24216: startWork binds a reusable socket, then one
 * thread sends a 16-byte request to ipString every second while another waits for a reply. The
 * first reply whose second byte is 23 is posted to mHandler and ends both loops; stopListen ends
 * them from outside and closes the socket. setmHandler must be called before a reply can arrive.
 */
package com.sylato.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class KeerperAPWiFiHelper {
    private DatagramSocket socket;
    public boolean isSending = true;
    public boolean isListening = true;
    public String account = "";
    public String password = "";
    public String ipString = "";
    public int ipAddress = 0;
    private static final int GET_WIFI_SUCCESS = 1111;
    public Handler mHandler;
    private byte[] initSendData() {
        int i = 0;
        // Only the first two bytes are set and the other 14 stay zero; the receiver matches
        // replies on the same second-byte value.
        byte[] sendData = new byte[16];
        sendData[i++] =  (byte) 0xa8;
        sendData[i++] =  23;
        return sendData;
    }

    public void startWork() {
        isSending = true;
        isListening = true;
        try {
            // setReuseAddress only takes effect before binding, which is why the socket is created
            // unbound and bound afterwards.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(24216));
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        startSend();
        startRecive();
    }

    public void startSend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSending) {
                    byte[] sendData = initSendData();
                    // 每秒向 ipString 发送一次数据包
                    try {
                        // ipString is resolved on every pass, so it can change while sending; a
                        // failed lookup or send is logged and retried a second later.
                        InetAddress address = InetAddress.getByName(ipString);
                        DatagramPacket packet = new DatagramPacket(sendData, sendData.length, address,
                                24216);
                        socket.send(packet);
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

    public void startRecive() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isListening) {
                    byte[] recivedata = new byte[2024];
                    DatagramPacket rpacket = new DatagramPacket(recivedata, recivedata.length);
                    try {
                        // A socket that has been closed clears both flags, so the continue ends
                        // this loop and the sender's loop.
                        if (socket.isClosed()) {
                            isSending = false;
                            isListening = false;
                            continue;
                        }
                        // receive blocks until a packet arrives; closing the socket in stopListen
                        // makes it throw, and the loop then exits on the cleared flag.
                        socket.receive(rpacket);
                        if (((int) recivedata[1] & 0xFF) == 23) {
                            Message msg = mHandler.obtainMessage(GET_WIFI_SUCCESS);
                            // The whole 2024-byte buffer is passed on, not the received length, so
                            // the handler has to work out the reply size itself.
                            msg.obj = recivedata;
                            mHandler.sendMessage(msg);
                            isSending = false;
                            isListening = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void stopListen() {
        isSending = false;
        isListening = false;
        if (socket != null){
            socket.close();
            socket = null;
        }
    }
}
