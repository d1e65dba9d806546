/*
 * Holds a device's OS, model, brand, board, CPU, RAM and resolution details and turns them into a
 * JSON string through JsonUtils.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import json.JsonUtils;

import java.io.Serializable;

@Keep
public class AfMobileInfo implements Serializable {
    public String os;
    public String model_name;
    public String brand_name;
    public String main_board;
    public String cpu_type;
    public int cpu_num; //CPU核数
    /**
     * An int like cpu_num, while ram and resolution are kept as text.
     */
    public int cpu_speed;
    public String ram;

    public String resolution;

    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
