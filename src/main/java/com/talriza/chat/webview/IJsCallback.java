package com.talriza.chat.webview;

import androidx.annotation.Keep;

import com.tn.module.main.api.webview.IJsInterface;

/**
 * 静态共享Js回调
 */
@Keep
interface IJsCallback extends IJsInterface {

}
