/*
 * Defines the UDP loss-test packet: 56 bytes, with byte 0 taken from the first byte of
 * ByteUtils.toByteArray(index) and the rest zero; isPacketValid accepts replies of that shape.
 */
package com.talriza.chat.net.netTest.loss;

import com.talriza.chat.utils.ByteUtils;

public class CloudLossHelper {

    public static final int PACKET_SIZE = 56;
    public static final int PACKET_NUM = 15;
    /**
     * Socket read timeout in ms, also used as the delay before the loss test is declared finished.
     */
    public static final int TIMEOUT = 10 * 1000;
    public static final int PORT = 8081;

    public static byte[] providePacket(int index) {
        byte[] seqNum = ByteUtils.toByteArray(index);
        byte[] packet = new byte[PACKET_SIZE];
        packet[0] = seqNum[0];
        return packet;
    }

    public static boolean isPacketValid(byte[] incoming) {
        if (incoming.length != PACKET_SIZE) {
            return false;
        }
        // Java bytes are signed, so this bounds the first byte only from above.
        if (incoming[0] > PACKET_NUM) {
            return false;
        }
        for (int i = 1; i < incoming.length; i++) {
            if (incoming[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
