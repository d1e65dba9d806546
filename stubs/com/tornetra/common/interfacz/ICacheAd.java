// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): an ad that can sit in an AdCache.
package com.tornetra.common.interfacz;

public interface ICacheAd {
    boolean isExpired();
}
