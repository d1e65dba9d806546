/*
 * Value holder pairing an integer source type with a Quality; both are set only by the
 * constructor, read through getters, and printed by toString.
 */
package app.expose.quality;

import com.talriza.chat.expose.recommend.bean.Quality;

public class QualityChangeResult {

    private int sourceType;
    private Quality quality;

    public QualityChangeResult(int sourceType, Quality quality) {
        this.sourceType = sourceType;
        this.quality = quality;
    }

    public Quality getQuality() {
        return quality;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public String toString() {
        return "QualityChangeResult{" +
                "sourceType=" + sourceType +
                ", quality=" + quality +
                '}';
    }
}
