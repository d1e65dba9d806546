/*
 * Represents a hashtag read from JSON under either server keys or plain alternate names, and also
 * carries start and end values and UI flags such as selection. It implements both Serializable and
 * Parcelable; CREATOR rebuilds instances from a Parcel through the Parcel constructor, which must
 * read fields in the same order writeToParcel writes them.
 */
package com.talriza.chat.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class HashTagInfo implements Serializable, Parcelable {

    @SerializedName(value = "activity_view_num",alternate = "viewCount")
    private long viewCount;

    @SerializedName(value = "activity_join_num",alternate = "joinCount")
    private long joinCount;

    @SerializedName(value = "activity_id",alternate = "id")
    private String id;

    @SerializedName(value = "activity_title",alternate = "name")
    private String name;

    /**
     * isLegacyHashTag checks this value against 2.
     */
    @SerializedName(value = "contain_type",alternate = "type")
    private int type;

    private int activity_recommend_type;

    private String picture_url_small;

    private int start;

    private int end;

    /**
     * Public UI flags; only isSelected travels through the Parcel, so isClicked and showType come
     * back false and 0 after unparceling.
     */
    public boolean isSelected;

    public boolean isClicked;

    public int showType;

    /**
     * Delegates with a null id and view count 0, which in turn sets showType to 0.
     */
    public HashTagInfo(String name) {
        this(null, name, 0L);
    }

    public HashTagInfo(String id, String name, long viewCount) {
        this(id, name, viewCount,0);
    }

    public HashTagInfo(String id, String name, long viewCount,int showType) {
        this.id = id;
        this.name = name;
        this.viewCount = viewCount;
        this.showType = showType;
    }

    /**
     * Sets only start and end; id and name stay null.
     */
    public HashTagInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Reads in the exact order writeToParcel writes: two longs, two strings, two ints, a string,
     * two ints and one byte. A new parceled field has to be added at the same position in both
     * methods or every later value shifts.
     */
    protected HashTagInfo(Parcel in) {
        viewCount = in.readLong();
        joinCount = in.readLong();
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        activity_recommend_type = in.readInt();
        picture_url_small = in.readString();
        start = in.readInt();
        end = in.readInt();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<HashTagInfo> CREATOR = new Creator<HashTagInfo>() {
        @Override
        public HashTagInfo createFromParcel(Parcel in) {
            return new HashTagInfo(in);
        }

        @Override
        public HashTagInfo[] newArray(int size) {
            return new HashTagInfo[size];
        }
    };

    public long getViewCount() {
        return viewCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getRecommendType() {
        return activity_recommend_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLegacyHashTag() {
        return type == 2;
    }

    public void setRecommendType(int recommendType) {
        this.activity_recommend_type = recommendType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(viewCount);
        parcel.writeLong(joinCount);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(type);
        parcel.writeInt(activity_recommend_type);
        parcel.writeString(picture_url_small);
        parcel.writeInt(start);
        parcel.writeInt(end);
        // Written as byte 1 or 0; the Parcel constructor turns any non-zero byte back into true.
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }
}
