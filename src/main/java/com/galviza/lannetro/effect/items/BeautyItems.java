/*
 * Builds a fixed, read-only table of default composer nodes in a static initializer, keyed by the
 * integers 0 to 13. Each node pairs a numeric id, a resource path under the compose directory, a
 * key and a default intensity. A lookup returns the stored node, or null for a key outside the
 * table.
 */
package com.galviza.lannetro.effect.items;

import com.galviza.lannetro.effect.EffectApplication;
import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.utils.ResourceHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeautyItems {
    private static final Map<Integer, ComposerNode> DEFAULT_VALUE;

    static {
        Map<Integer, ComposerNode> items = new HashMap<>();
        // This runs when the class loads, so EffectApplication's context must be available before
        // BeautyItems is first used.
        String composePath = ResourceHelper.getComposePath(EffectApplication.getContext());
        items.put(0, new ComposerNode(
                65792,
                composePath + "beauty_Android_live", "smooth", 0.8f));
        items.put(1, new ComposerNode(
                66048,
                composePath + "beauty_Android_live", "whiten", 0.3f));
        items.put(2, new ComposerNode(
                66304,
                composePath + "beauty_Android_live", "sharp", 0.32f));
        items.put(3, new ComposerNode(
                132864,
                composePath + "reshape_live", "Internal_Deform_Nose", 0f));
        items.put(4, new ComposerNode(
                136192,
                composePath + "beauty_4Items", "BEF_BEAUTY_WHITEN_TEETH", 0f));
        items.put(5, new ComposerNode(
                135936,
                composePath + "beauty_4Items", "BEF_BEAUTY_SMILES_FOLDS", 0.6f));
        items.put(6, new ComposerNode(
                135680,
                composePath + "beauty_4Items", "BEF_BEAUTY_REMOVE_POUCH", 0.7f));

        // Entries 7 and 8 use an empty key, unlike the others, which name a specific key inside
        // their resource.
        items.put(7, new ComposerNode(
                262656,
                composePath + "facial_light", "", 0.5f));
        items.put(8, new ComposerNode(
                263168,
                composePath + "facial_beauty", "", 0.5f));
        items.put(9, new ComposerNode(
                263680,
                composePath + "facial_features", "Internal_Makeup_Facial", 0.5f));

        // Keys 12 and 13 repeat the id, path, key and value of keys 10 and 11, but as separate
        // node objects.
        items.put(10, new ComposerNode(
                263168,
                composePath + "facial_beauty_male", "", 0.5f));
        items.put(11, new ComposerNode(
                263680,
                composePath + "facial_features_male", "Internal_Makeup_Facial", 0.5f));

        items.put(12, new ComposerNode(
                263168,
                composePath + "facial_beauty_male", "", 0.5f));
        items.put(13, new ComposerNode(
                263680,
                composePath + "facial_features_male", "Internal_Makeup_Facial", 0.5f));
        // The unmodifiable wrapper stops changes to the map's keys. Each lookup of a key returns
        // the same node instance every time.
        DEFAULT_VALUE = Collections.unmodifiableMap(items);
    }

    public static ComposerNode getBeautyItems(Integer key) {
        // Returns null for a key outside 0 to 13, and also for a null key, because the backing
        // HashMap accepts null lookups.
        return DEFAULT_VALUE.get(key);
    }
}
