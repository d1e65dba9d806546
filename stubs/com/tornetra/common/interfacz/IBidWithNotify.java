// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a bid that can be told whether it won.
package com.tornetra.common.interfacz;

public interface IBidWithNotify {
    String getPayload();

    void notifyWin();

    void notifyLoss();

    boolean isExpired();
}
