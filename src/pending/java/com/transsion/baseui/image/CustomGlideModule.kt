/*
 * Sets up image loading: if a throwaway Cronet engine cannot be built, it hands the registry an
 * OkHttp loader factory that uses the shared network client, and on low-end devices it passes the
 * builder options preferring RGB_565 decoding.
 */
package com.transsion.baseui.image

import android.content.Context

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.tn.lib.net.manager.NetServiceGenerator
import com.transsion.baselib.utils.DeviceUtils

import java.io.InputStream

import logging.Logger

import org.chromium.net.CronetEngine

import p6.g_2

class CustomGlideModule : m6.a_2() {
    val requestOptions = g_2()

    override fun a(context: Context, glide: Glide, registry: Registry) {
        if (!isCronetAvailable()){
            Logger.log("CustomGlideModule", "glide cronet disabled,use okhttp")
            registry.v(
                d6.g_2::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(NetServiceGenerator.getInstance().getOkHttpClient())
            )
        }
    }

    override fun b(context: Context, builder: GlideBuilder) {
        if (DeviceUtils.isLowEndDevice()){
            // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory but
            // dropping alpha.
            builder.c(requestOptions.m(DecodeFormat.PREFER_RGB_565))
        }
    }


    /**
     * Builds a Cronet engine and shuts it down at once; catching Throwable rather than Exception
     * means errors as well as exceptions leave the result false.
     */
    fun isCronetAvailable(): Boolean {
        var isCronetAvailable = false
        try {
            val build = CronetEngine.Builder(Utils.getApp()).build();
            build.shutdown();
            isCronetAvailable = true
        } catch (e: Throwable) {

        }
        return isCronetAvailable
    }
}
