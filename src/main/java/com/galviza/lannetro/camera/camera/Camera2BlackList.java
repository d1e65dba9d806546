/*
 * Holds a static list of lowercase strings, filled once when the class is initialized.
 */
package com.galviza.lannetro.camera.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 暂时不适用Camera2 的类型
 */
public class Camera2BlackList {

    public final static List<String> CAM2_BLACK_LIST = new ArrayList<>();

    static {
        CAM2_BLACK_LIST.add("tecno lc7");

        CAM2_BLACK_LIST.add("infinix x657");
    }
}
