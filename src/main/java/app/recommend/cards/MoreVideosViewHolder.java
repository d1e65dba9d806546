/*
 * Trailing tile of a user's video row. When tapped, it asks the view model to publish a result
 * carrying only the user id, with no video and no id list; the video and position passed to bind
 * are ignored.
 */
package app.recommend.cards;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.following3.FollowingViewModel;
import com.talriza.chat.recommend.following.bean.UserVideosBean;

import java.util.ArrayList;

class MoreVideosViewHolder extends VideoViewHolder {

    public MoreVideosViewHolder(@NonNull View view, Context context) {
        super(view, context);
    }

    @Override
    public void bind(UserVideosBean video, FollowingViewModel listener, String userId, ArrayList<String> videoIds, int position) {
        itemView.setOnClickListener(v -> onMoreClicked(listener, userId, v));
    }

    /**
     * Does nothing when no view model was supplied.
     */
    private static void onMoreClicked(FollowingViewModel listener, String userId, View v) {
        if (listener != null) {
            listener.publishVideoResult(null, userId, null);
        }
    }
}
