/*
 * Draws a uniform int above min and at most max, so 3 and 5 give 4 or 5; max must exceed min or
 * nextInt throws.
 */
package com.talriza.chat.utils;

import java.util.Random;

public class RandomUtils {

    private static Random random = new Random();

    public static int nextRandomInt(int min, int max) {
        // 生成(min,max]之间的随机数
        return random.nextInt(max - min) + min + 1;
    }


}
