/*
 * Callback interface that hands one loaded PdbAdInfo record to its listener.
 */
package ads;

import com.tn.libad.impl.pdb.room.PdbAdInfo;

public interface AdInfoCallback {
    void onAdInfo(PdbAdInfo adInfo);
}
