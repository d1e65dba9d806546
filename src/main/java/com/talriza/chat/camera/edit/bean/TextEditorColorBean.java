/*
 * Gson model of a paged text-color list response: a status code, a message, a has-next flag and a
 * list of color styles. Each DataBean style holds an angle, an id, a cover URL and a list of color
 * stops, each stop being a color string with an id and position. @SerializedName maps the
 * snake_case JSON keys onto these fields. DataBean also carries an int array set by callers, and
 * its clone gives the text editor bean a separate style with its own list.
 */
package com.talriza.chat.camera.edit.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class TextEditorColorBean implements Serializable {

    private int code;
    /**
     * Read from the JSON key has_next; the other top-level fields map by their own names.
     */
    @SerializedName("has_next")
    private boolean hasNext;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "TextEditorColorBean{" +
                "code=" + code +
                ", hasNext=" + hasNext +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }



    @Keep
    public static  class DataBean implements Serializable, Cloneable  {
        /**
         * color_value_list : [{'color_value':'EF5350','id':50,'position':100}]
         * angle : 0
         * text_color_id : 20
         */

        @SerializedName("color_value_list")
        private List<ColorValueListBean> colorValueList;
        private int angle;
        @SerializedName("text_color_id")
        private int textColorId;
        @SerializedName("cover_url")
        private String coverUrl;

        /**
         * Not named in the JSON sample above and not printed by toString; it is filled through
         * setColorListResult and is not copied by clone.
         */
        private int[] colorListResult;

        public int[] getColorListResult() {
            return colorListResult;
        }

        /**
         * Protected, yet callable from TextEditorBean since both classes sit in the same package.
         */
        @Override
        protected DataBean clone() {
            DataBean dataBean = new DataBean();
            dataBean.setAngle(angle);
            dataBean.setCoverUrl(coverUrl);
            dataBean.setTextColorId(textColorId);
            // Copies the stop list into a new ArrayList so adding or removing stops on the clone
            // leaves this list alone, though the stop objects are shared; this constructor throws
            // NullPointerException if colorValueList is null, so clone needs a list to be set.
            ArrayList<ColorValueListBean> colorValueListBeans = new ArrayList<>(colorValueList);
            dataBean.setColorValueList(colorValueListBeans);
            return dataBean;
        }

        public void setColorListResult(int[] colorListResult) {
            this.colorListResult = colorListResult;
        }

        public int getAngle() {
            return angle;
        }

        public List<ColorValueListBean> getColorValueList() {
            return colorValueList;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getTextColorId() {
            return textColorId;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setColorValueList(List<ColorValueListBean> colorValueList) {
            this.colorValueList = colorValueList;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setTextColorId(int textColorId) {
            this.textColorId = textColorId;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "angle=" + angle +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", textColorId=" + textColorId +
                    ", colorValueList=" + colorValueList +
                    '}';
        }

    }

    /**
     * One color stop; position and id are plain ints, and colorValue is kept as the raw string
     * from color_value.
     */
    public static class ColorValueListBean implements Serializable {
        /**
         * color_value : EF5350
         * id : 50
         * position : 100
         */

        @SerializedName("color_value")
        private String colorValue;
        private int id;
        private int position;

        public String getColorValue() {
            return colorValue;
        }

        public int getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public void setColorValue(String colorValue) {
            this.colorValue = colorValue;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public String toString() {
            return "ColorValueListBean{" +
                    "colorValue='" + colorValue + '\'' +
                    ", id=" + id +
                    ", position=" + position +
                    '}';
        }
    }
}
