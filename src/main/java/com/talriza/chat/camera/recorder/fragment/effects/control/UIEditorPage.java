package com.talriza.chat.camera.recorder.fragment.effects.control;

/**
 * The panels the record and edit screens open from their menus: effect panels, the record menu
 * and its sub-pages, beauty, makeups, music mix and the duet layout.
 */
public enum UIEditorPage {
    FILTER_EFFECT,
    OLD_EFFECT,
    RECORD_MENU,
    RECORD_MENU_TRIM,
    RECORD_MENU_SPEED,
    RECORD_MENU_RATIO,
    TIME_FIX,
    TIME,
    Beauty,
    MAKEUPS,
    AUDIO_MIX,
    DUET_LEFT,
    PASTER_FACE
}
