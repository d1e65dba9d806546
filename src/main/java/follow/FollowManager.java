/*
 * A lazily created singleton holding a list of AfUserInfo users, in-memory sets of user ids
 * followed and unfollowed, and a following count. setFollowing moves an id between the two sets,
 * adjusts the count, marks the matching listed user, and writes the count into the cached user
 * info. updateUsers refreshes the list and, after the first fill, drops users whose id is in the
 * followed set.
 */
package follow;

import android.text.TextUtils;

import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FollowManager {
    private static volatile FollowManager instance;


    private List<AfUserInfo> users;
    private Set<String> followedIds;//已经关注的用户ID
    private Set<String> unfollowedIds;//取消关注的用户ID

    private AtomicInteger followingCount;

    private FollowManager() {
        users = new LinkedList<>();
        followedIds = new HashSet<>();
        unfollowedIds = new HashSet<>();

        followingCount = new AtomicInteger();
        followingCount.set(0);
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }

        return instance;
    }

    private void updateFollowState(String userId, boolean followed) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        for (AfUserInfo user : users) {
            if (userId.equals(user.getUserId())) {
                user.setFollowStatus(followed);
                break;
            }
        }
    }

    /**
     * data is iterated without a null check. The first fill keeps every user and marks each one
     * not followed. Later fills replace the list and skip users whose id was followed through
     * setFollowing.
     */
    public void updateUsers(List<AfUserInfo> data) {
        if (users.isEmpty()) {
            for (AfUserInfo u : data) {
                u.setFollowStatus(false);
            }

            users.addAll(data);
            return;
        }

        users.clear();
        for (AfUserInfo u : data) {
            if (isFollowing(u)) {
                continue;
            }

            u.setFollowStatus(false);
            users.add(u);
        }
    }

    public void setFollowing(String userId, boolean followed) {

        if (TextUtils.isEmpty(userId)) {
            return;
        }
        int count;

        if (followed) {
            unfollowedIds.remove(userId);
            boolean added = followedIds.add(userId);

            //update following count
            count = added ? followingCount.incrementAndGet() : followingCount.get();
            ScoreManager.getInstance().addFollowUserId(userId);
        } else {
            followedIds.remove(userId);
            unfollowedIds.add(userId);

            //update following count
            count = followingCount.decrementAndGet();
        }

        // Only the first listed user with this id is updated.
        updateFollowState(userId, followed);
        CacheManager.getInstance().getUserInfo().setFollowingNum(count);
    }

    public List<AfUserInfo> getUsers() {

        return users;
    }

    public boolean isFollowing(AfUserInfo user) {

        return user != null && !TextUtils.isEmpty(user.getUserId()) && followedIds.contains(user.getUserId());
    }

    public boolean isUnfollowed(AfUserInfo user) {

        return user != null && !TextUtils.isEmpty(user.getUserId()) && unfollowedIds.contains(user.getUserId());
    }

    /**
     * Sets the base value; later setFollowing calls count up or down from it.
     */
    public void setFollowingCount(int count) {

        followingCount.set(count);
    }
}
