/*
 * Gson-mapped description of an operation activity. It holds an id, cover and page urls, a
 * description, status flags, lists of web resource urls and a ModelConfig. That ModelConfig lists
 * popup Actions plus its own link and picture. Each field reads a snake_case key or, as an
 * alternate, its own Java field name. Action.isPermitted decides from two stored popup times
 * whether a popup may show again.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class OperationActivityInfo implements Serializable {

    @Keep
    public class Action implements Serializable {
        /**
         * do_action : once / every
         */
        @SerializedName(value = "action_type", alternate = "mType")
        private int mType;
        @SerializedName(value = "do_action", alternate = "mFrequency")
        private String mFrequency;

        /**
         * Checks "every" and "once" ignoring case. With "every", both popup times must lie more
         * than 86400000 ms, which is 24 hours, in the past; a time of 0 always passes, since now
         * minus 0 is far larger. With "once", both times must still be 0, meaning no popup yet.
         * Any other frequency, including null, gives false.
         */
        public boolean isPermitted(long secondPopupTime, long firstPopupTime) {
            if ("every".equalsIgnoreCase(mFrequency)) {
                long time = System.currentTimeMillis();
                return time - secondPopupTime > 86400000L && time - firstPopupTime > 86400000L;
            } else if("once".equalsIgnoreCase(mFrequency)) {
                return secondPopupTime == 0 && firstPopupTime == 0;
            }
            return false;
        }

        public int getType() {
            return mType;
        }

        public String getFrequency() {
            return mFrequency;
        }
    }

    @Keep
    public class ModelConfig implements Serializable {
        /**
         * Stays null when the JSON has no action_config key, so callers of getActions must check
         * for null.
         */
        @SerializedName(value = "action_config", alternate = "mActions")
        private List<Action> mActions = null;
        @SerializedName(value = "activity_link", alternate = "mActivityLink")
        private String mActivityLink = "";
        @SerializedName(value = "picture_url", alternate = "mPictureUrl")
        private String mPictureUrl = "";

        public List<Action> getActions() {
            return mActions;
        }

        public String getActivityLink() {
            return mActivityLink;
        }

        public String getPictureUrl() {
            return mPictureUrl;
        }
    }

    /**
     * Named values 1 and 2 for the action_type field.
     */
    public static final int ACTION_TYPE_START_APP = 1;
    public static final int ACTION_TYPE_EXIT_APP  = 2;
    @SerializedName(value = "operate_activity_id", alternate = "mActivityId")
    private String mActivityId = "";
    @SerializedName(value = "picture_url", alternate = "mCoverUrl")
    private String mCoverUrl = "";
    @SerializedName(value = "inner_url", alternate = "mPageUrl")
    private String mPageUrl = "";
    @SerializedName(value = "activity_desc", alternate = "mDescription")
    private String mDescription = "";
    /**
     * A value of 1 means the activity is in effect; isOngoing checks only this flag.
     */
    @SerializedName(value = "effect_status", alternate = "mStatus")
    private int mStatus = 0;
    /**
     * A value of 1 marks the activity as coming soon.
     */
    @SerializedName(value = "comming_soon", alternate = "mIsComingSoon")
    private int mIsComingSoon = 0;
    @SerializedName(value = "pictures_url_str", alternate = "mAnimations")
    private String mAnimations = "";
    @SerializedName(value = "model_config", alternate = "mModelConfig")
    private ModelConfig mModelConfig = null;
    /**
     * These four url lists stay null when their keys are absent.
     */
    @SerializedName(value = "source_css", alternate = "mWebCssUrls")
    private List<String> mWebCssUrls = null;
    @SerializedName(value = "source_js", alternate = "mWebJsUrls")
    private List<String> mWebJsUrls = null;
    @SerializedName(value = "source_img", alternate = "mWebImgUrls")
    private List<String> mWebImgUrls = null;
    @SerializedName(value = "source_other", alternate = "mWebOtherUrls")
    private List<String> mWebOtherUrls = null;

    public String getActivityId() {
        return mActivityId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAnimations() {
        return mAnimations;
    }

    public boolean isOngoing() {
        return mStatus == 1;
    }

    /**
     * True when either flag is 1, so a coming-soon activity counts as active but not as ongoing.
     */
    public boolean isActive() {
        return mStatus == 1 || mIsComingSoon == 1;
    }

    public List<String> getWebCssUrls() {
        return mWebCssUrls;
    }

    public List<String> getWebJsUrls() {
        return mWebJsUrls;
    }

    public List<String> getWebImgUrls() {
        return mWebImgUrls;
    }

    public List<String> getWebOtherUrls() {
        return mWebOtherUrls;
    }

    public ModelConfig getModelConfig() {
        return mModelConfig;
    }
}
