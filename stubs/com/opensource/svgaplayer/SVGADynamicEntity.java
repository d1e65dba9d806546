// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served; an animation renderer, not rebuilt): per-play replacements (hidden layers, texts) for an animation; recorded only.
package com.opensource.svgaplayer;

import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    private final Map<String, Boolean> hidden = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();

    public void setHidden(boolean value, String forKey) {
        hidden.put(forKey, value);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        texts.put(forKey, text);
    }

    public boolean isHidden(String key) {
        Boolean v = hidden.get(key);
        return v != null && v;
    }

    public String getText(String key) {
        return texts.get(key);
    }
}
