/*
 * Keeps only the low eight bits of an int in a one-byte array, so 0x1234 gives {0x34}.
 */
package com.talriza.chat.utils;

public class ByteUtils {

    //将一个整型数转为一个字节数组

    public static byte[] toByteArray(int iSource) {
        //只取最低八位
        byte[] bLocalArr = new byte[1];
        bLocalArr[0] = (byte) (iSource & 0xFF);
        return bLocalArr;
    }


}
