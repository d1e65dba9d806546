/*
 * A parcelable rounded-rectangle region that adds X and Y corner radii to RectRegion.
 * writeToParcel writes the superclass state, then radiusX, radiusY and rect. The private Parcel
 * constructor reads them back in that same order, so the two must stay in step.
 */
package com.talriza.chat.ui.customview.region;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class RoundRectRegion extends RectRegion {
    /**
     * The Parcelable framework uses this to rebuild instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<RoundRectRegion> CREATOR = new Creator<RoundRectRegion>() {
        @Override
        public RoundRectRegion createFromParcel(Parcel source) {
            return new RoundRectRegion(source);
        }

        @Override
        public RoundRectRegion[] newArray(int size) {
            return new RoundRectRegion[size];
        }
    };
    public float radiusX;
    public float radiusY;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.radiusX);
        dest.writeFloat(this.radiusY);
        dest.writeParcelable(this.rect, flags);
    }

    private RoundRectRegion(Parcel in) {
        super(in);
        this.radiusX = in.readFloat();
        this.radiusY = in.readFloat();
        this.rect = in.readParcelable(RectF.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
