/*
 * Contract for showing one-time editor guides. Each guide is identified by a GuideType, and that
 * type's seen state decides whether show displays anything.
 */
package com.talriza.chat.camera.edit.guide;

import events.Lifecycle2;

public interface IEditorGuide {

    enum GuideType {
        SLIDE,
        HAND_DRAG,
        LONG_PRESS,
        MUSIC_POSITION_DRAG,
        MUSIC_DRAG
    }

    /**
     * 通过GuideType判断该碎片是否已经展示过引导
     *
     * @return true：已经展示过， false：尚未展示
     */
    boolean wasShown(GuideType guideType);

    /**
     * 显示一个引导图
     */
    boolean show(int layoutId, GuideType guideType, Lifecycle2 callback);

    /**
     * 隐藏引导图
     */
    void dismiss();

    /**
     * 释放引导图资源
     */
    void release();

    /**
     * 判断引导图是否在显示
     */
    boolean isShowing();

}
