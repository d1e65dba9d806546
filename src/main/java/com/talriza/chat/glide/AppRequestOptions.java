package com.talriza.chat.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own request options type; GlideRequestManager wraps every default option set in it.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
}
