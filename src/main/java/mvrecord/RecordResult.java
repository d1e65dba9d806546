package mvrecord;

import com.talriza.chat.data.bean.MvDetailInfo;

/**
 * The outcome of an MV recording (MvCreateHelper): a copy of the MV's details with the output video and cover set.
 */
public class RecordResult {
    public MvDetailInfo info;
}
