/*
 * Receives the outcomes of album and friends loading: album results with a success flag, loaded
 * albums or friends, a status code with message and extra value, and plain messages, warnings or
 * failures.
 */
package app.photoalbum;

import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

public interface PhotoAlbumCallback {
    void onAlbumsResult(boolean success, PhotoAlbumsResponse response);

    void onAlbumsLoaded(PhotoAlbumsResponse response);

    void onFriendsLoaded(ChatFriendsData friends);

    void onStatus(int status, String message, int extra);

    void onMessage(String message);

    void onWarning(String message);

    void onFailed(String message);
}
