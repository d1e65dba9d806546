// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): this app's package name.
package com.transsion.core.utils;

import com.blankj.utilcode.util.Utils;

public final class PackageUtil {
    private PackageUtil() {
    }

    public static String getPackageName() {
        return Utils.getApp().getPackageName();
    }
}
