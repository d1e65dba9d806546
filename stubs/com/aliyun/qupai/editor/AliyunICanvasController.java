// Stand-in for the Aliyun short-video SDK (proprietary, not served; the editing engine is not rebuilt): the drawing canvas of the editor.
package com.aliyun.qupai.editor;

public interface AliyunICanvasController {
    void release();
}
