// Stand-in for the forked Lottie's layer effect model (an After Effects effect: match name, type code as in
// com.airbnb.lottie.parser.EffectType, and its properties), which the served lottie 3.7 lacks. Nothing parses effects
// here (LayerFields.getEffects answers none); the MV renderer's corner pin and blur read this shape.
package com.airbnb.lottie.model.animatable;

import java.util.List;

public class AnimatableEffect {

    private final String matchName;
    private final int effectType;
    private final List<AnimatableProperty> propertyModels;

    public AnimatableEffect(String matchName, int effectType, List<AnimatableProperty> propertyModels) {
        this.matchName = matchName;
        this.effectType = effectType;
        this.propertyModels = propertyModels;
    }

    public String getMatchName() {
        return matchName;
    }

    public int getEffectType() {
        return effectType;
    }

    public List<AnimatableProperty> getPropertyModels() {
        return propertyModels;
    }
}
