// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): splash-ad skip/timeout callbacks.
package com.tornetra.common.interfacz;

public interface OnSkipListener {
    void onTimeReach();

    void onClick();
}
