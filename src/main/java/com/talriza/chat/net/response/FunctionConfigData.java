package com.talriza.chat.net.response;

import androidx.annotation.Keep;

/**
 * The data of the function-config response (UseOkHttp.getFunctionConfig). Nothing in the app reads
 * its fields yet, so none are declared.
 */
@Keep
public class FunctionConfigData {
}
