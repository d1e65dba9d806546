// Stand-in for the Aliyun short-video SDK (proprietary, not served): an edit project as saved in its JSON file (time effects, animation filters, audio mixes, colour effect).
package com.aliyun.svideo.sdk.internal.project;

import java.util.ArrayList;
import java.util.List;

public class Project {
    private List<TimeFilter> timeFilters = new ArrayList<>();
    private List<Filter> animationFilters = new ArrayList<>();
    private List<AudioMix> audioMixes = new ArrayList<>();
    private Filter colorEffect;

    public List<TimeFilter> getAllTimeFilters() {
        return timeFilters;
    }

    public List<Filter> getAllAnimationFilters() {
        return animationFilters;
    }

    public List<AudioMix> getAudioMixes() {
        return audioMixes;
    }

    public Filter getColorEffect() {
        return colorEffect;
    }
}
