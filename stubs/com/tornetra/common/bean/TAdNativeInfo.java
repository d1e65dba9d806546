// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a loaded native ad's display data (title, icon, images, display count).
package com.tornetra.common.bean;

import java.util.List;

public class TAdNativeInfo {
    protected String title;
    protected Image icon;
    protected List<Image> imageList;
    protected String display;
    protected NativeAdWrapper<?> nativeAdWrapper;
    protected String triggerId;
    protected long triggerTs;

    public String getTitle() {
        return title;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public String getDisplay() {
        return display;
    }

    public NativeAdWrapper<?> getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public long getTriggerTs() {
        return triggerTs;
    }

    public void setTriggerTs(long triggerTs) {
        this.triggerTs = triggerTs;
    }

    /** Frees the network ad behind this info. */
    public void release() {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.destroy();
            nativeAdWrapper = null;
        }
    }

    public static class Image {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
