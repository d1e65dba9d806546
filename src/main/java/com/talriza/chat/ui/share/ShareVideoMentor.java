/*
 * Singleton helper that builds share intents for WhatsApp, Instagram and other apps, copies links
 * to the clipboard, and drives the Facebook ShareDialog. The Facebook methods first call
 * ensureFacebookInitialized, which sets up the SDK and the shared callbackManager field on first
 * use. Video sharing runs shareVideo, then resolveVideoFileForApp to make a .mp4 copy where
 * needed, then shareVideoToApp. That last step turns the file into a content URI through the
 * "<package>.fileprovider" authority and retries once without an explicit component. Most methods
 * return whether a share screen was launched and show a toast through showToast when the target is
 * missing.
 */
package com.talriza.chat.ui.share;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.FacebookSdk;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.utils.CommonUtils;

import java.io.File;

import app.util2.FileUtils2;
import app.util2.ToastUtils2;

public class ShareVideoMentor {
    /**
     * Created once by ensureFacebookInitialized and then reused for every shareLinkToFacebook
     * registration. Its non-null state doubles as the flag that the SDK is initialized.
     */
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {

        }

        @Override
        public void onCancel() {
            LogUtils.errorWithTag("ShareVideoMentor", "onCancel.");
        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    /**
     * volatile together with the double-checked locking in getInstance makes every thread get the
     * same single instance once it is published.
     */
    private static volatile ShareVideoMentor instance;
    private ShareVideoMentor() {}
    public static ShareVideoMentor getInstance() {
        if(null == instance) {
            synchronized(ShareVideoMentor.class) {
                if(null == instance) {
                    instance = new ShareVideoMentor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for empty text. The package is pinned, so only WhatsApp can receive the intent.
     */
    private Intent buildTextIntent(String text, String subText) {
        if(!TextUtils.isEmpty(text)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subText);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.whatsapp");

            return intent;
        }

        return null;
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        if(packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls FacebookSdk.sdkInitialize and creates callbackManager only on the first call with a non-null context.
     * Later calls return true at once, and false means only that context was null.
     */
    private boolean ensureFacebookInitialized(Context context){
        if(context == null) return false;
        if(callbackManager != null){
            return true;
        }


        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        return true;
    }

    /**
     * Example: /d/abc.png gives a copy at /d/abc.jpg, and a copy that already exists is reused.
     * The ".jpg" check is case-sensitive, and a path with no dot makes substring throw. If no copy
     * appears, the original file is returned.
     */
    public File toJpgFile(File file) {
        String filePath = file.getAbsolutePath();

        if (!filePath.endsWith(".jpg")) {
            String topath = filePath.substring(0, filePath.lastIndexOf(".")) + ".jpg";
            File jpgFile = new File(topath);
            if (!jpgFile.exists()) {
                FileUtils2.copyFileIfValid(filePath, topath);
            }
            if (jpgFile.exists()) {
                return jpgFile;
            }
        }

        return file;
    }

    public void copyToClipboard(Context context, String link){
        if(context == null) return;

        // When the clipboard service is unavailable the link is dropped without any message.
        ClipData clipData = ClipData.newPlainText("CopyLink", link);
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public boolean shareImageToInstagram(FragmentActivity activity, String desText,
                                          File mediaFile, int requestCode){
        if(activity == null) {
            LogUtils.error("context is null");
            return false;
        }

        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The explicit share handler is tried first. If it does not resolve, any Instagram
        // activity that accepts ACTION_SEND for images is used instead.
        intent.setClassName("com.instagram.android",
                "com.instagram.share.handleractivity.ShareHandlerActivity");
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);

        if(info == null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.setType("image/*");

            info = activity.getPackageManager().resolveActivity(intent, 0);
        }

        // A missing app and a null file both give the same toast and false.
        if(info == null || mediaFile == null) {
            showToast(activity, R.string.base_share_instagram_error_toast);
            LogUtils.errorWithTag("ShareVideoMentor", "Instagram not installed");
            return success;
        }

        if(!TextUtils.isEmpty(desText)) {
            intent.putExtra(Intent.EXTRA_TEXT, desText);
        }

            // The authority must match a FileProvider declared for this app whose paths cover
            // mediaFile. Otherwise getUriForFile throws, and this call sits outside the try block.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    mediaFile);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // success becomes true only after startActivityForResult returns, so any throwable,
            // including a missing activity, leaves it false.
            activity.startActivityForResult(intent, requestCode);
            success = true;
        } catch(Throwable e) {
            LogUtils.errorWithTag("ShareVideoMentor", e.toString());
        }

        return success;
    }

    public boolean shareImageToFacebook(FragmentActivity activity, File file, FacebookCallback<Sharer.Result> shareCallback, CallbackManager callbackManager) {
        if(activity == null) {
            LogUtils.error("Activity is null");
            return false;
        }

        if(!ensureFacebookInitialized(activity)){
            return false;
        }

        ShareDialog dialog = new ShareDialog(activity);
        // The image is copied to a .jpg path before decoding. decodeFile returns null for data it
        // cannot decode.
        String fpath = ShareVideoMentor.getInstance().toJpgFile(file.getAbsoluteFile()).getAbsolutePath();

        Bitmap bitmap =  BitmapFactory.decodeFile(fpath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // Registers with the callbackManager argument rather than the field set by
        // ensureFacebookInitialized.
        dialog.registerCallback(callbackManager, shareCallback);
        // When the dialog cannot show, the toast tells apart an installed Facebook app that failed
        // from one that is missing.
        if(dialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }else{
            if (CommonUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                showToast(activity, R.string.base_share_facebook_fail_toast);
            } else {
                showToast(activity, R.string.base_share_facebook_error_toast);
            }

            return false;
        }
        return true;
    }

    /**
     * The fragment must be added and have a non-null context for the SDK setup. desTag becomes the
     * hashtag and medialUri is parsed as the link. Returns true as soon as show is called.
     */
    public boolean shareLinkToFacebook(Fragment fragment, String desTag, String desText,
                                        String thumbUrl, String medialUri,
                                       FacebookCallback<Sharer.Result> shareCallback){
        if(fragment == null) {
            LogUtils.error("Activity is null");
            return false;
        }

        if(!fragment.isAdded()) {
            LogUtils.error("Activity is not isAdded");
            return false;
        }

        if(!ensureFacebookInitialized(fragment.getContext())){
            return false;
        }

        ShareLinkContent.Builder builder = (new ShareLinkContent.Builder()).setShareHashtag((new ShareHashtag.Builder()).setHashtag(desTag).build()).setQuote(desText).setContentUrl(Uri.parse(medialUri));
        ShareLinkContent content = builder.build();

        // Building the dialog from the fragment rather than an activity sends the result back
        // through that fragment.
        ShareDialog dialog = new ShareDialog(fragment);
        dialog.registerCallback(callbackManager, shareCallback);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        return true;
    }

    public boolean shareTextToWhatsApp(FragmentActivity context, String desText, String subTxt, int requestCode) {
        if(context == null){
            LogUtils.error("activity is destoryed");
            return false;
        }

        // A missing WhatsApp is the only case, apart from a null activity, that returns false.
        if(!isPackageInstalled(context, "com.whatsapp")) {
            showToast(context, R.string.base_share_whatsapp_error_toast);
            return false;
        }

        Intent whatsintent = buildTextIntent(desText, subTxt);
        if(whatsintent != null) {
            // Empty desText makes buildTextIntent return null. Nothing is launched then, yet true
            // is still returned.
            context.startActivityForResult(whatsintent, requestCode);
        }

        return true;
    }

    public boolean shareVideoToApp(FragmentActivity activity, String shareUrl, File uri, String packageName, String targetClassName){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("video/*");
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);

        boolean hasSpecClass = !TextUtils.isEmpty(targetClassName);
        if (hasSpecClass){
            ComponentName componentName = new ComponentName(packageName, targetClassName);
            intent.setComponent(componentName);
        }

        if (info == null || uri == null) {
            // WhatsApp gets its own toast, and every other package gets the Instagram message.
            if(TextUtils.equals(packageName, "com.whatsapp")) {
                showToast(activity, R.string.base_share_whatsapp_error_toast);
            }else{
                showToast(activity, R.string.base_share_instagram_error_toast);
            }
            LogUtils.errorWithTag("ShareVideoMentor", packageName + " not installed");
            return false;
        }

        boolean success = false;
        if(!TextUtils.isEmpty(shareUrl)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        }

        // oldFile keeps the caller's file for the retry below and as the fallback when no copy can
        // be made.
        File oldFile = uri;
        if (!uri.getName().endsWith(".mp4")){
            String filePath = uri.getAbsolutePath();
            // Example: /d/abc.0 becomes /d/abc.mp4. A path without ".0" maps to itself, so newFile
            // matches the source in size and no copy is made.
            String toPath = filePath.replace(".0", ".mp4");

            File newFile = new File(toPath);
            // A copy is made when the target is missing or differs in size. Renaming is tried if
            // copying fails, and the original is used if both fail.
            if (!newFile.exists() || newFile.length() != uri.length()){
                boolean result = FileUtils2.copyFileOverwrite(uri, newFile);
                if (!result){
                    result = uri.renameTo(newFile);
                }
                if (!result){
                    newFile = oldFile;
                }
            }

            uri = newFile;
        }

        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                                                                        activity.getPackageName() + ".fileprovider",
                                                                        uri));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // WhatsApp is opened through a chooser titled "Share video to:", while other packages
            // are started directly.
            if(TextUtils.equals(packageName, "com.whatsapp")) {
                activity.startActivity(Intent.createChooser(intent, "Share video to:"));
            }else{
                activity.startActivity(intent);
            }
            success = true;
        } catch (ActivityNotFoundException ex) {
            // The retry passes a null class, so hasSpecClass is false in the nested call and at
            // most one retry happens.
            if (hasSpecClass){
                // retry without the explicit component and report its result
                success = shareVideoToApp(activity, shareUrl, oldFile, packageName, null);
            }else{
                LogUtils.errorWithTag("ShareVideoMentor", ex.toString());
            }
        } catch (Throwable e) {
            success = false;
            LogUtils.errorWithTag("ShareVideoMentor", e.toString());
        }

        return success;
    }


    /**
     * WhatsApp gets a .mp4 copy beside the file, e.g. /d/abc.0 becomes /d/abc.mp4. xshare and
     * talpa get a copy prefixed "Lannetro", e.g. /d/Vskitabc.mp4. Existing copies are reused. If no
     * copy appears, or the package is any other, the file is returned unchanged.
     */
    private File resolveVideoFileForApp(File videoFile, String packageName){
        File converFile = videoFile;

        if (TextUtils.equals(packageName, "com.whatsapp")){
            String originSourcePath = videoFile.getAbsolutePath();
            if (originSourcePath.endsWith(".mp4")){
                converFile = videoFile;
            }else{

                // The path must contain a dot. Otherwise lastIndexOf returns -1 and substring
                // throws.
                String targetVideoPath = originSourcePath.substring(0, originSourcePath.lastIndexOf("."));
                targetVideoPath += ".mp4";
                converFile = new File(targetVideoPath);

                if (!converFile.exists()){
                    FileUtils2.copyFileIfValid(originSourcePath, targetVideoPath);
                }

                if (!converFile.exists()){
                    converFile = videoFile;
                }
            }
        } else if (TextUtils.equals(packageName, "com.infinix.xshare") ||
                    TextUtils.equals(packageName, "com.talpa.share")){
            String originSourcePath = videoFile.getAbsolutePath();
            String fileName = videoFile.getName();
            if (originSourcePath.endsWith(".mp4")){
                converFile = videoFile;
            }else{
                final String extName = ".mp4";
                int extNameStart = fileName.lastIndexOf(".");

                // The directory prefix keeps its trailing separator. Example: /d/abc.0 gives dir
                // "/d/", targetName "abc" and extNameStart 3.
                int fileNameStart = originSourcePath.lastIndexOf(fileName);
                String dir = originSourcePath.substring(0, fileNameStart);
                String targetName = fileName.substring(0, extNameStart);
                // Continuing the example, the target becomes /d/Lannetroabc.mp4. A name with no
                // dot makes extNameStart -1, and the substring throws.
                String targetName2 = "Lannetro" + targetName;
                String targetVideoPath = dir + targetName2 + extName;

                converFile = new File(targetVideoPath);
                if (!converFile.exists()){
                    FileUtils2.copyFileIfValid(originSourcePath, targetVideoPath);
                }

                if (!converFile.exists()){
                    converFile = videoFile;
                }
            }
        }

        return converFile;
    }


    /**
     * @param videoFile 短视频
     */
    public boolean shareVideo(FragmentActivity activity, String shareDesc, File videoFile,
                              String packageName, String targetClassName) {
        // For other packages the file passes through unchanged, and shareVideoToApp may still make
        // a .mp4 copy if the name does not end in .mp4.
        videoFile = resolveVideoFileForApp(videoFile, packageName);
        return shareVideoToApp(activity, shareDesc, videoFile, packageName, targetClassName);
    }

    /**
     * 分享音乐
     */
    public boolean shareMusicInfo(FragmentActivity activity, AfMusicColletInfo content, String desc){
        // The three wrappers share content through shareTextToWhatsApp, using desc as the text,
        // the item title as the subject and 32769 as the request code. content must not be null.
        return shareTextToWhatsApp(activity, desc, content.title, 32769);
    }

    /**
     * 分享duet
     */
    public boolean shareDuetInfo(FragmentActivity activity, AfDuetInfo content, String desc){
        return shareTextToWhatsApp(activity, desc, content.duet_title, 32769);
    }

    /**
     * 分享invest
     */
    public boolean shareInvestInfo(FragmentActivity activity, AfInvestInfo content, String desc){
        return shareTextToWhatsApp(activity, desc, content.invest_title, 32769);
    }

    protected final void showToast(FragmentActivity activity, int resId) {
        ToastUtils2.getInstance().showToast(activity, resId);
    }
}
