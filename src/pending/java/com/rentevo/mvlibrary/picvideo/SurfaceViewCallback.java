/*
 * Declares the SurfaceHolder.Callback type whose state the three SurfaceViewCallback runnables
 * read and change.
 */
package com.rentevo.mvlibrary.picvideo;

import android.view.SurfaceHolder;

public class SurfaceViewCallback implements SurfaceHolder.Callback {

}
