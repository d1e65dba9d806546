/*
 * Declares the lookups and writes on the Makeups table, plus a default method that picks update or
 * insert from an id lookup.
 */
package app.makeup.db;

import android.text.TextUtils;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;

import java.util.List;

public interface MakeupDao {


    Makeups findById(int id);

    List<Makeups> findByPath(String path);

    List<Makeups> findByType(int type);


    void insert(Makeups makeups);


    void update(Makeups... makeups);


    // Updates an existing entry (keeping its stored path if the new one is empty), otherwise inserts it
    default void insertOrUpdate(Makeups mkp) {

        // A null argument is skipped without logging.
        if(mkp!=null){
            try {

                Makeups mp = findById( mkp.id );

                if (mp != null) {
                    if(TextUtils.isEmpty(mkp.path))mkp.path = mp.path;
                    update(mkp);

                } else {
                    insert(mkp);
                }
            } catch (Exception e) {
                LogUtils.errorWithTag("makeup","insertOrUpdate err");
            }
        }
    }
    
}
