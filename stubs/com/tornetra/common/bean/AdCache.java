// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): loaded ads kept per placement id, newest last; expired ones are dropped on read.
package com.tornetra.common.bean;

import com.tornetra.common.interfacz.ICacheAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdCache<T> {
    private final Map<String, List<T>> caches = new HashMap<>();

    private static boolean expired(Object ad) {
        return ad instanceof ICacheAd && ((ICacheAd) ad).isExpired();
    }

    public synchronized void addCache(String placeId, T ad) {
        List<T> list = caches.get(placeId);
        if (list == null) {
            list = new ArrayList<>();
            caches.put(placeId, list);
        }
        if (!list.contains(ad)) {
            list.add(ad);
        }
    }

    /** The first unexpired ad of the placement, removed from the cache when remove is true. */
    public synchronized T getCache(String placeId, boolean remove) {
        List<T> list = caches.get(placeId);
        if (list == null) {
            return null;
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            T ad = it.next();
            if (expired(ad)) {
                it.remove();
                continue;
            }
            if (remove) {
                it.remove();
            }
            return ad;
        }
        return null;
    }

    /** Up to count unexpired ads of the placement (all when count <= 0). */
    public synchronized ArrayList<T> getCaches(String placeId, int count, boolean remove, boolean keepOrder) {
        ArrayList<T> out = new ArrayList<>();
        List<T> list = caches.get(placeId);
        if (list == null) {
            return out;
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            T ad = it.next();
            if (expired(ad)) {
                it.remove();
                continue;
            }
            if (count > 0 && out.size() >= count) {
                break;
            }
            out.add(ad);
            if (remove) {
                it.remove();
            }
        }
        return out;
    }

    public synchronized void removeCache(String placeId, T ad) {
        List<T> list = caches.get(placeId);
        if (list != null) {
            list.remove(ad);
        }
    }

    public synchronized boolean hasAd(String placeId, T ad) {
        List<T> list = caches.get(placeId);
        return list != null && list.contains(ad);
    }

    public synchronized int size(String placeId) {
        List<T> list = caches.get(placeId);
        return list == null ? 0 : list.size();
    }
}
