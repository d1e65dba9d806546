/*
 * Makes Glide load GlideUrl models into InputStream through OkHttpUrlLoader.Factory, replacing the
 * loaders previously registered for that pair.
 */
package com.talriza.chat.glide.okhttp3;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;

public final class OkHttpLibraryGlideModule extends LibraryGlideModule {

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
  }
}
