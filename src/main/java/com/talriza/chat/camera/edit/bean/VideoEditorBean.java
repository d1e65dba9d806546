package com.talriza.chat.camera.edit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The text stickers of one edited video, keyed by the project's json path. VideoEditorCache keeps
 * these records on disk so the cover editor and a reopened draft can show the same texts.
 */
public class VideoEditorBean implements Serializable {
    private String jsonPath;
    private List<TextEditorBean> textEditorBeanList;

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public List<TextEditorBean> getTextEditorBeanList() {
        return textEditorBeanList;
    }

    public void setTextEditorBeanList(List<TextEditorBean> textEditorBeanList) {
        this.textEditorBeanList = textEditorBeanList;
    }
}
