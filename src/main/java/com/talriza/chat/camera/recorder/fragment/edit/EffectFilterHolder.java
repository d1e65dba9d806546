/*
 * Holds one applied effect together with its start and length, and is Serializable so it can be
 * stored or passed whole. Two holders count as equal when their start, length and effect path
 * match, and the hash uses the same three values.
 */
package com.talriza.chat.camera.recorder.fragment.edit;

import android.text.TextUtils;

import app.editor2.EffectInfo;

import java.io.Serializable;
import java.util.Objects;

public class EffectFilterHolder implements Serializable {
	private static final long serialVersionUID = -19819542975939133L;
	
	public float startTime;

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		EffectFilterHolder that = (EffectFilterHolder)o;
		// Both holders need a non-null effectInfo. TextUtils.equals treats two null paths as
		// equal.
		return startTime == that.startTime
				&& duration == that.duration
				&& TextUtils.equals(effectInfo.getPath(), that.effectInfo.getPath());
	}
	
	@Override public int hashCode() {
		// Uses the same three fields as equals, so equal holders hash alike.
		return Objects.hash(effectInfo.getPath(), startTime, duration);
	}
	
	public long duration;

	public EffectInfo effectInfo;

	public EffectFilterHolder(EffectInfo effectInfo, float startTime, long duration) {
		this.effectInfo = effectInfo;
		this.startTime = startTime;
		this.duration = duration;
	}

}
