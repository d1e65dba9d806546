package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.FunctionConfigGroupInfo;

/**
 * The data of the function-config response (UseOkHttp.getFunctionConfig): the switches of the
 * permanent notification and the notification limit.
 */
@Keep
public class FunctionConfigData {
    private FunctionConfigGroupInfo configGroup;

    public FunctionConfigGroupInfo getConfigGroup() {
        return configGroup;
    }
}
