/*
 * Holds a template description mapped from JSON by Gson: a list of assets, a list of sources, and
 * two int settings under the keys "fr" and "pp". SourceItem describes one source slot with its
 * size, a type code, a crop flag, optional foreground and background ids and a fill rectangle.
 * AssetItem describes one asset with its folder, image name, size, frame count and type code, and
 * it can point at a SourceItem through refSourceItem and the same-source flag. Every class
 * implements Serializable, so a whole tree can travel through Java serialization.
 */
package com.talriza.chat.camera.mvcut.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Serializable model whose annotated fields use the short JSON keys given in SerializedName. frame
 * starts at 30 and isPlayProgress at 0 unless set.
 */
public class MvCutSource implements Serializable {

    /**
     * Has no SerializedName, so Gson maps it from the key "assets"; it stays null when the key is
     * absent, and getAssets then returns null.
     */
    private List<AssetItem> assets;

    private List<SourceItem> sources;
    /**
     * Gson creates this class through its implicit no-arg constructor, so the field initializer
     * runs first, and JSON without "fr" leaves frame at 30 rather than 0.
     */
    @SerializedName("fr")
    private int frame = 30;

    @SerializedName("pp")
    private int isPlayProgress = 0;


    public List<AssetItem> getAssets() {
        return assets;
    }

    public int getFrame() {
        return frame;
    }

    public int getIsPlayProgress() {
        return isPlayProgress;
    }

    public List<SourceItem> getSources() {
        return sources;
    }

    public void setAssets(List<AssetItem> assets) {
        this.assets = assets;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setIsPlayProgress(int isPlayProgress) {
        this.isPlayProgress = isPlayProgress;
    }

    public void setSources(List<SourceItem> sources) {
        this.sources = sources;
    }

    /**
     * Identity for equals and hashCode, and so for lists and sets, is the id alone.
     */
    public static class SourceItem implements Serializable{

        /**
         * Read only as a flag: isNeedCrop is true for exactly 1, and 0, 2 or any other value means
         * no crop.
         */
        private int crop;
        private int mt;
        private String bgId;
        private String fgId;
        /**
         * Kept as a raw list of integers, and nothing here fixes its length or order.
         */
        private List<Integer> fillRect;


        @SerializedName("w")
        private int width;

        @SerializedName("h")
        private int height;

        @SerializedName("ty")
        private int type;

        /**
         * Deprecated but still mapped from "op", which is the same key AssetItem uses for its
         * frame count.
         */
        @Deprecated
        @SerializedName("op")
        private int totalFrames;

        private String id;

        public int getCrop() {
            return crop;
        }

        public boolean isNeedCrop() {
            return crop == 1;
        }

        public int getMt() {
            return mt;
        }

        public void setCrop(int crop) {
            this.crop = crop;
        }

        public void setMt(int mt) {
            this.mt = mt;
        }

        public String getBgId() {
            return bgId;
        }

        public String getFgId() {
            return fgId;
        }

        public void setBgId(String bgId) {
            this.bgId = bgId;
        }

        public void setFgId(String fgId) {
            this.fgId = fgId;
        }

        public int getTotalFrames() {
            return totalFrames;
        }

        public void setTotalFrames(int totalFrames) {
            this.totalFrames = totalFrames;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getType() {
            return type;
        }

        /**
         * Type codes 1 and 2 both count as video, and 0 or any other code does not.
         */
        public boolean isVideoType() {
            return type == 1 || type == 2;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Integer> getFillRect() {
            return fillRect;
        }

        public void setFillRect(List<Integer> fillRect) {
            this.fillRect = fillRect;
        }

        /**
         * Compares only id through Objects.equals, so two items whose ids are both null are equal,
         * and differences in size, type or crop are ignored; hashCode hashes that same single
         * field so the two stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SourceItem that = (SourceItem) o;
            return Objects.equals(id, that.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }

    /**
     * Unlike SourceItem, this keeps Object's identity-based equals and hashCode.
     */
    public static class AssetItem implements Serializable {

        @SerializedName("e")
        private int type;

        /**
         * Has no SerializedName, so Gson reads it from the key "isRefSameSource" if present;
         * otherwise it stays false until setRefSameSource is called.
         */
        private boolean isRefSameSource;
        /**
         * SourceItem is Serializable, so Java serialization of an asset also writes the referenced
         * item.
         */
        private SourceItem refSourceItem;
        @SerializedName("u")
        private String folder;

        @SerializedName("w")
        private int width;

        @SerializedName("h")
        private int height;

        private String id;
        @SerializedName("p")
        private String imageName;

        @SerializedName("op")
        private int totalFrames;

        /**
         * Has no SerializedName and stays 0 unless the JSON carries "cacDuration" or
         * setCacDuration is called.
         */
        private float cacDuration;

        public String getFolder() {
            return folder;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getTotalFrames() {
            return totalFrames;
        }

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setTotalFrames(int totalFrames) {
            this.totalFrames = totalFrames;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Only type code 0, read from the JSON key "e", counts as default.
         */
        public boolean isDefaultType() {
            return type == 0;
        }

        public void setRefSourceItem(SourceItem refSourceItem) {
            this.refSourceItem = refSourceItem;
        }

        public SourceItem getRefSourceItem() {
            return refSourceItem;
        }

        public int getType() {
            return type;
        }

        public void setCacDuration(float cacDuration) {
            this.cacDuration = cacDuration;
        }

        public float getCacDuration() {
            return cacDuration;
        }

        public boolean isRefSameSource() {
            return isRefSameSource;
        }

        public void setRefSameSource(boolean refSameSource) {
            isRefSameSource = refSameSource;
        }
    }

}
