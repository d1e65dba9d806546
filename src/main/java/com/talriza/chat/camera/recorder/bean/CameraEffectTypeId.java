/*
 * Identifies a camera effect item by type and id, with optional extra ids, and prints itself as
 * JSON.
 */
package com.talriza.chat.camera.recorder.bean;

import androidx.annotation.Keep;

import json.JsonUtils;

import java.io.Serializable;

@Keep
public class CameraEffectTypeId implements Serializable {
    public String item_type;
    public String item_id = "";
    public String rec_id = null;
    public String alg = null;
    public String activity_id = null;
    public String duet_id = null;

    public CameraEffectTypeId(String type, String id) {
        // Unlike the no-argument constructor, this one replaces the empty default item_id with id,
        // even when id is null.
        this.item_type = type;
        this.item_id = id;
    }

    public CameraEffectTypeId() {
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
