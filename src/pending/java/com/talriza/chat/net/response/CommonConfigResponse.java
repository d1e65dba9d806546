/*
 * Config reply carrying a server host, a list of config entries under data, and an ext block
 * holding a user preference tag group.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.CommonConfigInfo;
import com.talriza.chat.ui.activity.home.bean.ContentLabelGroup;

import java.util.List;

@Keep
public class CommonConfigResponse extends BaseResponse {
    public String serverHost;
    public ExtData ext;
    public List<CommonConfigInfo> data;

    @Keep
    public static class ExtData {
        public ContentLabelGroup userPreferenceTagGroup;
    }

    /**
     * Returns null when ext is missing, rather than throwing.
     */
    public ContentLabelGroup getLabelsGroup() {
        return null == ext ? null : ext.userPreferenceTagGroup;
    }
}
