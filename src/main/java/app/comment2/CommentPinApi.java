/*
 * Retrofit endpoint that POSTs a request body to pin a comment, passing the host as a query
 * parameter.
 */
package app.comment2;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommentPinApi {
    //置顶评论相关接口
    @POST("vshow/video/comment/pin")
    Observable<String> pinComment(@Query("host") String domain, @Body RequestBody body);

}
