/*
 * Looks up every view of a friend-search user row once, when the holder is built. The views are
 * kept in package-visible fields so code in this package can bind data without repeated lookups.
 */
package app.friends.list;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.R;

public class UserViewHolder extends RecyclerView.ViewHolder {
    View container;
    ImageView avatarView;
    TextView nameView;
    TextView idView;
    LottieAnimationView followButton;
    FrameLayout badgeFrame;
    ImageView vipBadge;
    ImageView followedIcon;
    FrameLayout actionFrame;

    public UserViewHolder(View root) {
        super(root);
        // findViewById returns null for any id the row layout lacks, leaving that field null.
        container = root.findViewById(R.id.vw_friends_search);
        nameView = root.findViewById(R.id.tv_friends_search_name);
        idView = root.findViewById(R.id.tv_friends_search_id);
        badgeFrame = root.findViewById(2131364501);
        followButton = root.findViewById(R.id.om_action_follow);
        vipBadge = root.findViewById(2131362745);
        avatarView = root.findViewById(2131364495);
        followedIcon = root.findViewById(R.id.vw_friends_followed);
        actionFrame = root.findViewById(R.id.ap_friends_search_action);
    }
}
