/*
 * Mutable record for one media item that can travel as Serializable or Parcelable. Two items are
 * equal when their ids match, whatever their other fields, so sets and maps treat copies of the
 * same item as one entry. setFilePath also records any non-.mp4 path in originFilePath.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class MediaInfo implements Serializable, Parcelable {
    public String cropFilePath;
    public String filePath;
    public String thumbnailPath;
    public String mimeType;
    public String title;
    public long startTime;
    public int duration;
    public int id;
    public long addTime;
    public boolean isSquare;
    public int type;
    public boolean isDefaultImage;
    public boolean selected;
    public int index;
    /**
     * Defaults to -1; neither copied by copy nor written to the Parcel.
     */
    public int itemPosition = -1;
    public long selectedTime;
    public String oldPath;
    public String md5;
    public int editFrom = -1;
    public int rotation = 0;
    public int width = 0;
    public int height = 0;
    public String remoteUrl;
    public String originFilePath; //sd卡原始路径

    public MediaInfo(){}

    /**
     * Reads only src, not this. The result keeps title, itemPosition, selectedTime and md5 at
     * their defaults. originFilePath is assigned after setFilePath, so src's value overrides
     * whatever setFilePath set.
     */
    public MediaInfo copy(MediaInfo src){
        MediaInfo clone = new MediaInfo();
        clone.cropFilePath = src.cropFilePath;
        clone.setFilePath(src.getFilePath());
        clone.thumbnailPath = src.thumbnailPath;
        clone.mimeType = src.mimeType;
        clone.startTime = src.startTime;
        clone.duration = src.duration;
        clone.id = src.id;
        clone.addTime = src.addTime;
        clone.isSquare = src.isSquare;
        clone.type = src.type;
        clone.isDefaultImage = src.isDefaultImage;
        clone.selected = src.selected;
        clone.isDefaultImage = src.isDefaultImage;
        clone.index = src.index;
        clone.oldPath = src.oldPath;
        clone.editFrom = src.editFrom;
        clone.rotation = src.rotation;
        clone.width = src.width;
        clone.height = src.height;
        clone.remoteUrl=src.remoteUrl;
        clone.originFilePath=src.originFilePath;
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MediaInfo))
            return false;
        MediaInfo other = (MediaInfo)obj;
        // Only id counts, and hashCode hashes only id to stay consistent with this.
        return this.id == other.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
    public void setFilePath(String filePath) {
        // For example, "/a/b.jpg" sets both fields, while "/a/b.mp4" or a null path leaves
        // originFilePath unchanged.
        this.filePath = filePath;
        if (filePath != null && !filePath.endsWith(".mp4")) {
            this.originFilePath = filePath;
        }
    }
    public String getFilePath() {
        return filePath;
    }
    public boolean isMvVideoFile(){
        // True for an item with an image mime type whose file ends in .mp4, for example
        // "image/jpeg" with "clip.mp4".
        return mimeType != null
                && filePath != null
                && mimeType.startsWith("image")
                && filePath.endsWith(".mp4");
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. selected, itemPosition,
        // selectedTime and md5 are not written, so they come back with their field defaults.
        dest.writeString(this.cropFilePath);
        dest.writeString(this.filePath);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.mimeType);
        dest.writeString(this.title);
        dest.writeLong(this.startTime);
        dest.writeInt(this.duration);
        dest.writeInt(this.id);
        dest.writeLong(this.addTime);
        // Booleans are written as a single byte, 1 or 0, and read back as true when the byte is
        // nonzero.
        dest.writeByte(this.isSquare ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeByte(this.isDefaultImage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
        dest.writeString(this.oldPath);
        dest.writeInt(this.editFrom);
        dest.writeInt(this.rotation);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.originFilePath);
    }

    protected MediaInfo(Parcel in) {
        this.cropFilePath = in.readString();
        this.filePath = in.readString();
        this.thumbnailPath = in.readString();
        this.mimeType = in.readString();
        this.title = in.readString();
        this.startTime = in.readLong();
        this.duration = in.readInt();
        this.id = in.readInt();
        this.addTime = in.readLong();
        this.isSquare = in.readByte() != 0;
        this.type = in.readInt();
        this.isDefaultImage = in.readByte() != 0;
        this.index = in.readInt();
        this.oldPath = in.readString();
        this.editFrom = in.readInt();
        this.rotation = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.remoteUrl = in.readString();
        this.originFilePath = in.readString();
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
