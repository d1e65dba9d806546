/*
 * Builds ACTION_SEND image intents that hand a local file to Instagram, or to another app chosen
 * by package name. Each method first resolves the target with the package manager, then exposes
 * the file through a FileProvider content URI and starts the activity. If nothing resolves or no
 * file is given, it shows a not-installed toast and returns false. The boolean result tells the
 * caller whether an activity was started.
 */
package com.talriza.chat.me.person.photo.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.ui.share.ShareVideoMentor;

import app.util2.ToastUtils2;

import java.io.File;

import androidx.core.content.FileProvider;

public class ShareIntentHelper {

    public static boolean shareToInstagram(FragmentActivity context, String pkg, File file, int requestCode) {
        if (context == null) {
            LogUtils.debug("context is null");
            return false;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        // 11003 targets Instagram's feed share handler; every other request code targets the story
        // handler. The same request code is passed to startActivityForResult.
        if (requestCode == 11003) {
            share.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        } else {
            share.setClassName("com.instagram.android", "com.instagram.share.handleractivity.StoryShareHandlerActivity");
        }
        ResolveInfo r = context.getPackageManager().resolveActivity(share, 0);
        // Fall back to any Instagram activity that accepts the share intent
        if (r == null) {
            share = new Intent(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            share.setType("image/*");
            r = context.getPackageManager().resolveActivity(share, 0);
        }

        if (r != null && null != file) {
            if (!TextUtils.isEmpty(pkg)) {
                // The pkg argument is sent as the share text, not used as a package name.
                share.putExtra(Intent.EXTRA_TEXT, pkg);
            }

            // The authority is the app's package name plus ".fileprovider" and must match a
            // FileProvider declared with that authority for the file's directory.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName()  + ".fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                context.startActivityForResult(share, requestCode);
                return true;
            } catch (Throwable e) {
                LogUtils.infoWithTag("ShareVideoMentor", e.toString());
            }
            return false;
        } else {
            showToast(context, R.string.ins_not_install_tip);
            LogUtils.infoWithTag("ShareVideoMentor", "Instagram not installed");
        }
        return false;
    }

    public static boolean shareToApp(FragmentActivity context, String text, File file, String shareAppPkg, String shareAppCmpName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(shareAppPkg);
        share.setType("image/*");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(share, 0);
        boolean needClassName = !TextUtils.isEmpty(shareAppCmpName);
        if (needClassName) {
            ComponentName cmpName = new ComponentName(shareAppPkg, shareAppCmpName);
            share.setComponent(cmpName);
        }
        if (resolveInfo != null && null != file) {
            if (!TextUtils.isEmpty(text)) {
                share.putExtra(Intent.EXTRA_TEXT, text);
            }

            // The file passes through toJpgFile before its URI is built.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName()  + ".fileprovider", ShareVideoMentor.getInstance().toJpgFile(file));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // WhatsApp is opened through a system chooser titled "Share photo to:"; other
                // packages are started directly.
                if (TextUtils.equals(shareAppPkg, "com.whatsapp")) {
                    context.startActivity(Intent.createChooser(share, "Share photo to:"));
                }else {
                    context.startActivity(share);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                // Retry with the package only when the explicit component is missing
                if (needClassName) {
                    // Returns whatever the retry returns.
                    return shareToApp(context, text, file, shareAppPkg, null);
                }
                // Reached only on the package-only attempt, so the recursion stops after one
                // retry.
                LogUtils.infoWithTag("ShareVideoMentor", e.toString());
            } catch (Throwable e) {
                LogUtils.infoWithTag("ShareVideoMentor", e.toString());
            }
            return false;
        } else {
            // Any package other than WhatsApp gets the Instagram not-installed message.
            if (TextUtils.equals(shareAppPkg, "com.whatsapp")) {
                showToast(context, R.string.whatsapp_not_install_tip);
            } else {
                showToast(context, R.string.ins_not_install_tip);
            }
            LogUtils.infoWithTag("ShareVideoMentor", shareAppPkg + " not installed");
        }
        return false;
    }

    protected static final void showToast(FragmentActivity context, final int resid){
        ToastUtils2.getInstance().show(context, resid);
    }
}
