package adsource;

import android.util.SparseArray;

import com.tornetra.common.interfacz.IBaseAdSummary;

/**
 * The ad networks' entry points (IBaseAdSummary), one per network source id. The cache handlers ask it for the
 * summary that builds an ad of a network; a source nobody registered gives null.
 */
public final class AdSourceRegistry {

    private static final AdSourceRegistry INSTANCE = new AdSourceRegistry();

    private final SparseArray<IBaseAdSummary> summaries = new SparseArray<>();

    private AdSourceRegistry() {
    }

    public static AdSourceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int source, IBaseAdSummary summary) {
        summaries.put(source, summary);
    }

    public synchronized IBaseAdSummary getAdSummary(int source) {
        return summaries.get(source);
    }

    public IBaseAdSummary getSummary(int source) {
        return getAdSummary(source);
    }
}
