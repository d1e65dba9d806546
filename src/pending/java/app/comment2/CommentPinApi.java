package app.comment2;

import io.reactivex.rxjava3.core.j_2;

import okhttp3.RequestBody;

import y20.o_2;
import y20.t_2;

/**
 * The domain is passed on every call together with a prebuilt request body.
 */
public interface CommentPinApi {
    //置顶评论相关接口
    @o_2("vshow/video/comment/pin")
    j_2<String> pinComment(@t_2("host") String domain, @y20.a_2 RequestBody body);

}
