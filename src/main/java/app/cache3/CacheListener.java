/*
 * Callback interface that receives a RequestTiming through onChanged.
 */
package app.cache3;

import app.download.source.RequestTiming;

public interface CacheListener {

    void onChanged(RequestTiming source);
}
