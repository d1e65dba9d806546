/*
 * Listens for a loaded video list, a loaded object list, or an error code with its message.
 */
package app.videolist;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public interface AfVideoListListener {

    void onVideosLoaded(List<AfVideoInfo> infoList);

    void onObjectsLoaded(ArrayList<Object> models);

    void onError(int code, String msg);

}
