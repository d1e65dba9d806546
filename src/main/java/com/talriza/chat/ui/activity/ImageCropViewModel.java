/*
 * Writes a bitmap to a new JPEG file and publishes that file's Uri through LiveData, which
 * observers read from getCroppedUri. cropImage runs saveBitmapToFile on the IO scheduler and
 * delivers the result on the main thread. createCropFile builds a timestamped path under an
 * "image/crop" directory in the app storage dir. A null Uri is published for a null bitmap or a
 * failed save.
 */
package com.talriza.chat.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.VshowApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.retry.LoopViewModel;

public class ImageCropViewModel extends LoopViewModel {
    private final String className = this.getClass().getSimpleName();
    /**
     * Holds the latest result; null means the input was null or the save failed.
     */
    private MutableLiveData<Uri> croppedUri = new MutableLiveData<>();

    @SuppressLint("CheckResult")
    public void cropImage(Bitmap bitmap) {
        // The null case publishes at once on the calling thread, so cropImage has to be called on
        // the main thread, where LiveData.setValue is allowed.
        if (bitmap == null) {
            croppedUri.setValue(null);
            return;
        }

        // The map step runs on an IO thread and the result is delivered on the main thread. RxJava
        // 3 rejects a null from map, so a null from saveBitmapToFile arrives as onError rather
        // than onNext.
        Observable.just(bitmap).map(bitmap1 -> saveBitmapToFile(bitmap1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Uri s) {
                        croppedUri.setValue(s);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Any failure, including the null-return case, reaches observers as a null
                        // Uri.
                        croppedUri.setValue(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the file Uri after compressing at JPEG quality 100, or null when an IOException is
     * thrown before the Uri is set.
     */
    private Uri saveBitmapToFile(Bitmap croppedImage) {
        FileOutputStream fos = null;
        Uri croppedImageUrl = null;
        try {
            File file = createCropFile();
            fos = new FileOutputStream(file);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            croppedImageUrl = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            croppedUri.setValue(null);
        } finally {
            // Flush and close are wrapped separately so that a failing flush still lets the stream
            // be closed.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return croppedImageUrl;
    }

    /**
     * Directory creation failures are only logged and the path is still returned. Opening a stream
     * on it then throws FileNotFoundException, which saveBitmapToFile catches as an IOException.
     */
    public static File createCropFile() {
        File baseDir = new File(MediaFileUtils.getStorageDir(VshowApplication.getInstance()), "image");
        if(!baseDir.exists()) {
            boolean mkdirs = baseDir.mkdirs();
            if(!mkdirs) {
                Log.e("ImageCropViewModel", "cropImage, mkdirs failed, file is " + baseDir.getAbsolutePath());
            }
        }
        File croppedImageFile = new File(baseDir, "crop");
        if(!croppedImageFile.exists()) {
            boolean mkdirs = croppedImageFile.mkdirs();
            if(!mkdirs) {
                Log.e("ImageCropViewModel", "cropImage, mkdirs failed, file is " + croppedImageFile.getAbsolutePath());
            }
        }

        // The name is the current time in milliseconds plus "_mv.jpg", so two calls in the same
        // millisecond get the same path.
        return new File(croppedImageFile.getAbsolutePath(), System.currentTimeMillis() + "_mv.jpg");
    }


    public LiveData<Uri> getCroppedUri() {
        return croppedUri;
    }

}
