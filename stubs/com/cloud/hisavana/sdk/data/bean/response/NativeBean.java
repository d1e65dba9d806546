// Stand-in for the Hisavana ad SDK (vendor, not served): the native part of an ad (main images).
package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

public class NativeBean {
    private List<MainImagesDTO> mainImages;

    public List<MainImagesDTO> getMainImages() {
        return mainImages;
    }

    public void setMainImages(List<MainImagesDTO> mainImages) {
        this.mainImages = mainImages;
    }

    public static class MainImagesDTO {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
