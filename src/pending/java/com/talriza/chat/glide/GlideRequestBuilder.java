package com.talriza.chat.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as the request manager's factory method,
     * creates builders of this type.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override below forwards to the same superclass method and casts the result back, so a
     * chain such as h0(...).l0(...) keeps this type. The cast succeeds only when the superclass
     * hands back a GlideRequestBuilder; any other builder throws ClassCastException.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> b0() {
        return (GlideRequestBuilder<TranscodeType>) super.b0();
    }

    /**
     * Forwards to super.f0 under a readable name with the arguments unchanged, and narrows the
     * result the same way as the overrides.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <Y> GlideRequestBuilder<TranscodeType> transformClass(@NonNull Class<Y> resourceClass,
                                                                 @NonNull Transformation<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(resourceClass, transformation);
    }

    /**
     * Forwards to super.g0 under a readable name; the cast follows the same rule as the overrides.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> transformBitmap(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> h0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(width, height);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> i0(@DrawableRes int drawableRes) {
        return (GlideRequestBuilder<TranscodeType>) super.i0(drawableRes);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> j0(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.j0(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> l0(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(priority);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> q0(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(option, value);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> r0(@NonNull Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.r0(signature);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> s0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.s0(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> t0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.t0(skipMemoryCache);
    }

    /**
     * Generics are erased at runtime, so this cast checks only the class, never TranscodeType. The
     * thumbnail builder must share the main request's TranscodeType at compile time.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnailRequest(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.c1(thumbnailRequest);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> u0(int timeoutMs) {
        return (GlideRequestBuilder<TranscodeType>) super.u0(timeoutMs);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> x0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.x0(transformation);
    }

    /**
     * Varargs arrive as one array; calling with no arguments passes an empty array, not null.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> z0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.z0(transformations);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> d1(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.d1(transitionOptions);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> A0(boolean isRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.A0(isRequired);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> B0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.B0(requestListener);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * The cast holds only while the superclass copy keeps the runtime class of this builder.
     */
    @NonNull
    @Override
    @SuppressWarnings({"CheckResult", "unchecked"})
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> e(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> f(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> g() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> h(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> i(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.i(resId);
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> j(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.j(drawable);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> k() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> l(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.l(format);
    }

    /**
     * Null arguments pass straight through; this layer adds no check of its own.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> O0(@Nullable RequestListener<TranscodeType> targetListener) {
        return (GlideRequestBuilder<TranscodeType>) super.O0(targetListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> P0(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.P0(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> Q0(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.Q0(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> R0(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.R0(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> S0(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.S0(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> T0(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.T0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> U0(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.U0(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> V0(@Nullable String url) {
        return (GlideRequestBuilder<TranscodeType>) super.V0(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> Z() {
        return (GlideRequestBuilder<TranscodeType>) super.Z();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> a0() {
        return (GlideRequestBuilder<TranscodeType>) super.a0();
    }
}
