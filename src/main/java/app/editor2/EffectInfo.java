/*
 * Mutable record of one editor effect choice: its page, its time effect and timing, music picks
 * and volumes, beauty, filter and makeup parameters, scales, alpha and visibility. copyFrom
 * overlays another record onto this one. It copies nearly every field but keeps the current value
 * where the source has none. toString prints a short subset: page, time effect, flags, id, path,
 * music settings and makeup id.
 */
package app.editor2;

import com.aliyun.editor.TimeEffectType;
import com.faceunity.entity.Effect;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.item.BeautyItem;
import effect.EffectItem;

public class EffectInfo {
    public UIEditorPage page;//类型
    public TimeEffectType timeEffectType;
    public float timeParam;//时间特效的数值
    public boolean isMoment;
    public boolean isAudioMixBar;
    public int id;
    public Effect effect;
    public EffectItem beautyParams;
    public BeautyItem filterParams;
    public Makeups makeups;
    public Map<Integer, Makeups> makeupsMap;
    public int startTime;
    public int endTime;
    String path;
    public int musicWeight;
    public int selectMusicType;
    public List<Integer> selectedMusicIds; /*当前选择的音乐的ids*/
    public boolean enabled;
    public List<Float> musicVolumes;
    public int level;
    public int ratioIndex;
    public int duration;
    public float startScale;
    public float endScale;
    public float alpha;
    /**
     * -1 means nothing is selected. copyFrom treats -1 as absent and keeps the current index.
     */
    public int selectedIndex = -1;
    public transient boolean visible = true;
    public int logMakeupId;
    /**
     * What the makeup panel asks of the camera: 0 applies, 1 and 2 switch all makeup on and off,
     * 3 resets, 4 re-selects.
     */
    public int makeupSwitch;
    /** The kind of effect an EventBus post carries (EditorActivity sets 5 for a time effect). */
    public int effectType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Both music lists start empty, so callers can add to them without a null check. copyFrom may
     * later replace them with the source's lists.
     */
    public EffectInfo(){
        selectedMusicIds = new ArrayList<>();
        musicVolumes = new ArrayList<>();
    }

    /**
     * A null source is ignored. selectedIndex, makeups and makeupsMap are overwritten only when
     * the source has a value (not -1, not null, not empty), and makeupSwitch is never copied.
     * Lists, maps and parameter objects are assigned, not cloned, so both records then share them.
     * For example, adding an id to one record's selectedMusicIds shows up in the other.
     */
    public void copyFrom(EffectInfo info){
        if (null == info) return;
        this.startTime = info.startTime;
        this.endTime = info.endTime;
        this.musicWeight = info.musicWeight;
        this.selectMusicType = info.selectMusicType;
        this.path = info.path;
        this.id = info.id;
        if (info.selectedIndex != -1) {
            this.selectedIndex = info.selectedIndex;
        }
        this.beautyParams = info.beautyParams;
        this.filterParams = info.filterParams;
        if (info.makeups != null) {
            this.makeups = info.makeups;
        }
        this.isAudioMixBar = info.isAudioMixBar;
        this.isMoment = info.isMoment;
        this.page = info.page;
        this.ratioIndex = info.ratioIndex;
        this.effect = info.effect;
        this.timeParam = info.timeParam;
        this.timeEffectType = info.timeEffectType;
        this.enabled = info.enabled;
        this.duration = info.duration;
        this.startScale = info.startScale;
        this.endScale = info.endScale;
        this.level = info.level;
        this.selectedMusicIds = info.selectedMusicIds;
        this.musicVolumes = info.musicVolumes;
        this.alpha = info.alpha;
        this.visible = info.visible;
        this.logMakeupId = info.logMakeupId;
        this.effectType = info.effectType;
        if (info.makeupsMap != null && !info.makeupsMap.isEmpty()) {
            this.makeupsMap = info.makeupsMap;
        }
    }

    @Override
    public String toString() {
        // The page field is printed under the label "type".
        return "EffectInfo{" +
                "type=" + page +
                ", timeEffectType=" + timeEffectType +
                ", timeParam=" + timeParam +
                ", isMoment=" + isMoment +
                ", isAudioMixBar=" + isAudioMixBar +
                ", id=" + id +
                ", path='" + path + '\'' +
                ", musicWeight=" + musicWeight +
                ", selectMusicType=" + selectMusicType +
                ", logMakeupId=" + logMakeupId +
                '}';
    }
}
