/*
 * Control contract for a preview: lifecycle hooks from the host, plus replacing its list of string
 * contents or its resources for a given effect type.
 */
package com.galviza.lannetro.mv.core;

import java.util.List;

public interface OnPreviewControl {

    void onResume();

    void onPause();

    void onDestroy();

    void updateContents(List<String> ptsList);


    void updateResource(String mvEffectType, List<String> resList);

}
