/*
 * Same feed shape as UserListCallback, but the error method takes newpage before errorCode. Both
 * are int, so the compiler cannot catch swapped arguments when code moves between the two
 * interfaces.
 */
package app.callback5;

import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public interface UserListReceiver {
    void onUserFeedLoaded(
            List<AfUserInfo> dataList,
            List<AfInvestInfo> investInfoList,
            List<AfMusicColletInfo> musicColletInfoList,
            List<AfDuetInfo> afDuetInfos,
            List<AggBean> aggBeanList,
            List<AggBean> newUserBeanList,
            List<AggBean> recommendBeanList,
            Object bean);

    void onUserFeedError(int newpage, int errorCode, String message, Object bean);
}
