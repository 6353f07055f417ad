package com.zennora.config;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class DeviceDiscovery {
    /**
     * Never assigned in this class, so each stays 0 when passed to MulticastProbe.
     */
    private static int firstOctet ;
    private static int secondOctet;
    private static int thirdOctet ;
    private final int bufferSize = 40000;
    private final int listenPort = 6830;
    private DatagramSocket socket;
    private final int timeoutMs = 2000;
    private final int waitMs = 5000;
    private InetAddress address;
    private DatagramPacket packet;
    private byte[] receiveBuffer;
    private Thread fasongxianc;
    private Thread lixian;
    private Thread jiantingxianc;
    MulticastProbe probe;
    public static Boolean running = false;
    private Thread probeThread;
    public void start2(String payload,String key) {
        running = true;
        probe = new MulticastProbe(payload,key,firstOctet,secondOctet,thirdOctet);
        running = true;
        // The two send loops start about 200 ms later on a separate thread. Meanwhile the caller
        // binds the socket, so probing may begin before or after the bind.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("fr", "启动线程");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                probeThread = new Thread(probeLoop);

                fasongxianc = new Thread(sendTimer);
                probeThread.start();
                fasongxianc.start();
            }
        }).start();


        receiveBuffer = new byte[40000];
        address = null;
        packet = null;
        try {
            // Created unbound so SO_REUSEADDR can be set before binding to 6830; setting it after
            // bind has no effect. A failure here is only logged.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(listenPort));
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
    private Runnable probeLoop = new Runnable() {
        @Override
        public void run() {
            // Sends every ~100 ms until the shared static flag clears. It then closes the
            // listening socket and calls onFinish, so the socket outlives sending.
            while (running) {
                try {
                    Thread.sleep(100);
                    probe.sendProbeSafely();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
            probe.onFinish();
        }
    };
    private Runnable sendTimer = new Runnable() {
        @Override
        public void run() {
            int j=0;
            int jj=0;
            while (running){
                // j counts ~100 ms ticks and jj counts every tenth, roughly seconds. Once jj
                // passes 240, clearing the flag stops both send loops; continue re-checks the flag
                // and exits.
                if(jj>240){
                    Log.i("WQ", "---------------------");
                    running = false;
                    continue;
                }
                try {
                    Thread.sleep(100);
                    j++;
                    if(j%10==0){
                        jj++;
                    }
                    Log.i("fr", "进入线程");
                    probe.sendProbeSafely();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("fr", "结束发送线程");
        }
    };
    /**
     * Blocks until a datagram arrives. Returns null only for an empty datagram. If receive throws,
     * the packet keeps its initial length, so 40000 zero bytes come back instead.
     */
    private byte[] receive() {
        clearBuffer();
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

        try {
            socket.receive(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] recv = new byte[packet.getLength()];

        if (recv.length == 0) {
            return null;
        }
        for (int i = 0; i < packet.getLength(); i++) {
            recv[i] = packet.getData()[i];
        }
        return recv;
    }
    private void clearBuffer() {
        for (int i = 0; i < receiveBuffer.length; i++) {
            receiveBuffer[i] = 0;
        }
    }
    private Runnable replyListener = new Runnable() {
        @Override
        public void run() {

            while (running) {
                byte[] buffer = receive();
                if (buffer != null && buffer[0] == 6&&buffer[1]==(byte)100&&buffer[2]==4&&buffer[3]==24&&buffer[4]==(byte)76&&buffer[5]==(byte)75&&buffer[6]==148&&buffer[7]==1&&buffer[8]==0) {
                    running = true;
                    Log.i("fr", "收到回复");
                }
            }
        }
    };
}
