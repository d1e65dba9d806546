package com.galviza.lannetro.effect.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the effect SDK's resources live on the device: one folder in the app's files directory
 * holding the model bundle, the licence, the compose (makeup) bundle and the filter bundle.
 * LoadEffectResource puts the licence here; the SDK reads every path below.
 */
public final class ResourceHelper {

    private static final String RESOURCE_DIR = "effect_resource";
    private static final String MODEL_DIR = "ModelResource.bundle";
    private static final String LICENSE_DIR = "LicenseBag.bundle";
    private static final String LICENSE_FILE = "effect.licbag";
    private static final String COMPOSE_DIR = "ComposeMakeup.bundle";
    private static final String FILTER_DIR = "FilterResource.bundle";

    private ResourceHelper() {
    }

    public static String getResourceDir(Context context) {
        return new File(context.getFilesDir(), RESOURCE_DIR).getAbsolutePath();
    }

    public static String getModelDir(Context context) {
        return new File(getResourceDir(context), MODEL_DIR).getAbsolutePath();
    }

    public static String getLicensePath(Context context) {
        return new File(new File(getResourceDir(context), LICENSE_DIR), LICENSE_FILE).getAbsolutePath();
    }

    public static String getComposePath(Context context) {
        return new File(getResourceDir(context), COMPOSE_DIR).getAbsolutePath() + File.separator;
    }

    /** The whitening filter that the beauty compose applies. */
    public static String getBeautyFilterPath(Context context) {
        return new File(new File(getResourceDir(context), FILTER_DIR), "beauty_white").getAbsolutePath();
    }

    public static String getFaceModelPath(Context context) {
        return new File(new File(getModelDir(context), "ttfacemodel"), "face.model").getAbsolutePath();
    }

    public static String getFaceAttriModelPath(Context context) {
        return new File(new File(getModelDir(context), "ttfaceattrmodel"), "face_attr.model").getAbsolutePath();
    }

    public static String getPortraitmattingModelPath(Context context) {
        return new File(new File(getModelDir(context), "mattingmodel"), "matting.model").getAbsolutePath();
    }
}
