/*
 * Holds keyframe tracks for size, position, scale, rotation and alpha. Each track is an array of
 * Float values, and entry i belongs to the progress value currentRates[i]. culculate(int)
 * evaluates every track at one progress value and stores each result in the matching single-value
 * field, which gives a snapshot of the element at that moment. A null entry inside a track is a
 * gap that gets filled from its neighbours. The working values startValue, endValue, per1 and per2
 * are instance fields, so two calls that run at the same time on one instance share them.
 */
package com.rentevo.mvlibrary.model;

import androidx.annotation.Keep;

@Keep
public class Transform {
    private static final String TAG = "Transform";
    public Float[] wSizes;
    public Float[] hSizes;
    public Float[] alphas;
    public Float[] wPositions;
    public Float[] hPositions;
    public Float[] rotates;
    public Float[] wScales;
    public Float[] hScales;
    public Float[] scales;


    /**
     * The progress value for each keyframe index. It must be at least as long as every track, and
     * the lookup assumes the values go up in order.
     */
    public Integer currentRates[];

    public Float wPosition;
    public Float hPosition;
    public Float alpha;
    public boolean show;
    public Float wSize;
    public Float hSize;
    public boolean scaleMode;
    public Float rotate;
    public Float wScale;
    public Float hScale;
    public Float scale;
    public Float centerWPosition;
    public Float centerHPosition;
    public int mPart;

    /**
     * Only the sizes fall back to 1 when the lookup gives null, which happens when a track is null
     * or when a gap has no value on one side. Every other field can be left null.
     */
    public void culculate(int progress) {
        wSize = culculate(progress, wSizes, 1f);
        hSize = culculate(progress, hSizes, 1f);
        if (wSize == null)
            wSize = 1f;
        if (hSize == null)
            hSize = 1f;
        wPosition = culculate(progress, wPositions, 0f);
        hPosition = culculate(progress, hPositions, 0f);
        wScale = culculate(progress, wScales, 1f);
        hScale = culculate(progress, hScales, 1f);
        scale = culculate(progress, scales, 1f);
        rotate = culculate(progress, rotates, 0f);
        alpha = culculate(progress, alphas, 1f);
    }

    /**
     * Working values for the private lookup, kept between calls.
     */
    Float startValue, endValue, per1, per2;

    /**
     * Before the first rate it returns defaultValue, and after the last rate it returns the
     * last entry. Otherwise it interpolates linearly between the nearest non-null neighbours.
     * Example: rates {0,50,100}, values {0,null,10}, progress 25 gives 0.75*0 + 0.25*10 = 2.5.
     */
    private Float culculate(int progress, Float[] ss, Float defaultValue) {
        if (ss != null) {//数据不为空
            // The test is strict, so a progress equal to the last rate falls through to the loop.
            // The last entry returned here may itself be null.
            if (progress > currentRates[ss.length - 1]) {//当前动画的最后时间小于当前播放进度。一直显示动画的最后状态
                return ss[ss.length - 1];
            }
            if (progress < currentRates[0])//当前动画的开始时间大于当前进度。返回默认值
                return defaultValue;
            for (int i = 0; i < ss.length; i++) {
                // A non-null value at an exact match is returned as it is. A null value is filled
                // from the nearest non-null entries before and after it.
                if (progress == currentRates[i]) {
                    if (ss[i] == null) {
                        startValue = ss[i];
                        int start = i;
                        for (int j = i; j >= 0; j--) {
                            if (ss[j] != null) {
                                startValue = ss[j];
                                start = j;
                                break;
                            }
                        }
                        if (startValue == null) {
                            return null;//前面没有值
                        }
                        int end = i;
                        endValue = ss[end];
                        for (int j = i; j < ss.length; j++) {
                            if (ss[j] != null) {
                                endValue = ss[j];
                                end = j;
                                break;
                            }
                        }
                        if (endValue == null) {
                            return null;//后面没有值
                        }
                        // Example: rates {0,50,100}, values {0,null,10}, progress 50 gives start 0
                        // and end 2, so per2 = 50/100 = 0.5 and the result is 5.
                        per2 = (progress - currentRates[start]) * 1f / (currentRates[end] - currentRates[start]);
                        per1 = 1 - per2;

                        return per1 * startValue + per2 * endValue;
                    } else {
                        return ss[i];
                    }
                } else if (progress < currentRates[i]) {
                    // i is at least 1 here. Progress is not below currentRates[0], and a progress
                    // equal to it is caught at i = 0, so i - 1 is always a valid index.
                    startValue = ss[i - 1];
                    int j = i - 1;
                    if (startValue == null) {
                        for (int i1 = j; i1 >= 0; i1--) {
                            if (ss[i1] != null) {
                                startValue = ss[i1];
                                j = i1;
                                break;
                            }
                        }
                    }
                    if (startValue == null) {
                        return null;//前面没有值
                    }
                    endValue = ss[i];
                    for (int i1 = i; i1 < ss.length; i1++) {
                        if (ss[i1] != null) {
                            endValue = ss[i1];//设定结束动画值
                            // This reassigns the loop index so the division below uses the rate of
                            // the end keyframe. The method returns before the loop would go on.
                            i = i1;
                            break;
                        }
                    }

                    if (endValue == null) {
                        return null;//后面没有值
                    }
                    per2 = (progress - currentRates[j]) * 1f / (currentRates[i] - currentRates[j]);
                    per1 = 1 - per2;

                    return per1 * startValue + per2 * endValue;
                }
            }
        }
        // Reached when the track is null. Otherwise the checks above keep progress inside the rate
        // range, so the loop returns with ascending rates.
        return null;
    }
}
