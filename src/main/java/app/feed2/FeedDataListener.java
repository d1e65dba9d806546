/*
 * Receiver for feed results: follow and count updates, raw result codes with a position, duet,
 * invest and galas beans, and a loading flag.
 */
package app.feed2;

import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

public interface FeedDataListener {
    void showFollow(String id);

    void showCount(String json, int position);

    void onResult(int code, String json, int position);

    void showDuet(AfDuetInfo info);

    void showInvest(AfInvestInfo info);

    void showGalas(GalasInfo info);

    void showLoading(boolean fg);
}
