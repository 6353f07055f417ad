package com.zennora.config;

import com.sylato.util.ByteUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class MulticastProbe {
    /** 设置项 ubia.multicast.host：设了就把每个组播地址（4字节）发到这台主机的 6840 端口，不发组播（测试里设为 127.0.0.1） */
    public static String TARGET_HOST = System.getProperty("ubia.multicast.host", "");
    private final int port = 6840;
    private int dataLength = 0;
    private int keyLength = 0;
    private int loopCount = 0;
    private int firstOctet;
    private int secondOctet;
    private int thirdOctet;
    private final int timeoutMs = 2000;
    private final int delayMs = 5000;
    private InetAddress groupAddress;
    private String payload;
    private String key;
    /**
     * payload and key are read again on every send, and neither may be null.
     */
    public MulticastProbe(String payload, String key, int firstOctet, int secondOctet, int thirdOctet) {
        this.payload = payload;
        this.key = key;

        this.firstOctet = firstOctet;
        this.secondOctet = secondOctet;
        this.thirdOctet = thirdOctet;

    }
    private String formatProbe(int k, int j, int u) {
        return "224." + k + "." + j + "." + u;
    }
    private String buildChecksumAddress(int value) {
        // The last octet is value ^ 0x1F; for example, value 0x20 gives 224.64.32.63.
        return "224." + 64 + "." + value + "." + (value ^ 1 ^ 0x5E ^ 0x40);
    }
    public String formatHost(int a, int b, int c) {
        return "224." + a + "." + b + "." + c;
    }
    public String formatGroup(int a, int b, int c) {
        return "224." + a + "." + b + "." + c;
    }
    public String buildSecondAddress(int value, int index) {
        return "224." + secondOctet + "." + value + "." + index;
    }
    public String buildThirdAddress(int value, int index) {
        return "224." + thirdOctet + "." + value + "." + index;
    }

    public void sendProbe() throws Exception {
        // The group is joined only in multicast mode. With a target host, an unbound socket on an
        // ephemeral port is used.
        InetAddress multicastGroup = InetAddress.getByName("224.0.0.111"); // 多播地址
        MulticastSocket multicastSocket = null;
        try {
            List<InetAddress> addresses = new ArrayList<>();
            if(TARGET_HOST.length() > 0) {
                multicastSocket = new MulticastSocket();
            }else{
                multicastSocket = new MulticastSocket(port);
                multicastSocket.joinGroup(multicastGroup);
            }

            // The information travels in the destination addresses. The 8-byte body stays zero,
            // except in target-host mode, where its first four bytes carry each address.
            byte[] buffer = new byte[8];
            for(int i=0;i<buffer.length;i++){
                buffer[i] = 0;
            }
            // Bytes use the default charset while the key counts chars. Both become octets, so
            // each must stay within 0–255.
            dataLength = payload.getBytes().length;
            keyLength = key.length();

            String addr0 = formatProbe(0, 0x48, 0x35); // 224.0.72.53
            InetAddress ia0 = InetAddress.getByName(addr0);
            addresses.add(ia0);

            String addr1 = formatProbe(1, 0x68, 0x2b); // 224.1.104.43
            InetAddress ia1 = InetAddress.getByName(addr1);
            addresses.add(ia1);

            String addr2 = formatProbe(2, 0x5C, 0x31); // 224.2.92.49
            InetAddress ia2 = InetAddress.getByName(addr2);
            addresses.add(ia2);

            String addr3 = formatHost(3,dataLength,keyLength);
            InetAddress ia3 = InetAddress.getByName(addr3);
            addresses.add(ia3);

            // Covers the longer of payload and key; a missing position counts as 0.
            loopCount = Math.max(dataLength,keyLength);
            int checkSum = 0;
            for(int i=0;i<loopCount;i++){
                int dataByte = 0;
                int keyChar = 0;
                if(i<payload.getBytes().length) {
                    dataByte = payload.getBytes()[i]&0xff;
                }
                if(i<key.length()) {
                    keyChar = key.charAt(i);
                }
                // Example: payload "AB" with key "c" gives 0x41^0x63 = 0x22, then 0x22^0x42 =
                // 0x60.
                checkSum = dataByte^checkSum^keyChar;
            }
            String newPayload = payload;
            String idStr =  String.format("%08x",ByteUtil.htonl(checkSum));
            // 最后8个字符替换为校验值
            String probePayload = newPayload.substring(0,newPayload.getBytes().length-8);
            probePayload = probePayload+idStr;
            // Position i goes to 224.(i+4).byte.keyChar, which keeps it clear of the header first
            // octets 0–3. For example, i=0 with 'A' and 'c' gives 224.4.65.99. The octet i+4
            // limits loopCount to 252.
            for(int i=0;i<loopCount;i++){
                int s0 = i;
                int s1 = 0;
                if(i<probePayload.getBytes().length) {
                    s1 = probePayload.getBytes()[i]&0xff;
                }
                int s2 = 0;
                if(i<key.length()) {
                    s2 = (int)key.charAt(i);
                }
                String addr = formatGroup(s0+0x4,s1,s2);
                InetAddress ia = InetAddress.getByName(addr);
                addresses.add(ia);
            }
            String addr = buildChecksumAddress(checkSum);
            InetAddress addrs = InetAddress.getByName(addr);
            addresses.add(addrs);
            payload = newPayload;
            // The send order is the four header addresses, then the data addresses, then the
            // checksum address.
            for(int i=0;i<addresses.size();i++){
                InetAddress address2 = addresses.get(i);
                DatagramPacket sendPacket2 = new DatagramPacket(buffer, buffer.length, address2, port);
                if (TARGET_HOST.length() > 0) {
                    System.arraycopy(address2.getAddress(), 0, buffer, 0, 4);
                    sendPacket2 = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(TARGET_HOST), port);
                }
                multicastSocket.send(sendPacket2);
            }

            if (multicastSocket != null) {
                multicastSocket.disconnect();
                multicastSocket.close();
                multicastSocket = null;
                System.gc();
            }
        } catch (Exception e) {
            if (multicastSocket != null) {
                multicastSocket.disconnect();
                multicastSocket.close();
                System.gc();
            }
            e.printStackTrace();
        }
    }

    public void onFinish() {
    }
    /**
     * Lets the send loops keep running when a send fails; any exception is only logged.
     */
    public void sendProbeSafely() {
        try {
            this.sendProbe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
