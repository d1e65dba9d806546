/*
 * Forwards photo, album and chat-friend requests to one UseOkHttp client, passing each caller's
 * listener straight through.
 */
package photo;

import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.PhotoAlbumsResponse;

import callback.ApiCallback;
import networking.ResultListener;

public class PhotoAlbumRepository {
    private UseOkHttp api;

    public PhotoAlbumRepository() {
        // The field is always null at this point, so each repository creates its own client.
        if(api == null) {
            api = new UseOkHttp();
        }
    }

    public void deletePhoto(String photoId, ResultListener callback) {
        api.deletePhoto(photoId, callback);
    }
    public void getChatFriends(int page, int size, ResultListener callback) {
        api.getChatFriend(page, size, callback);
    }

    public void fetchPhotoInfo(String photoId, ResultListener listener) {
        api.getPhotoInfo(photoId, listener);
    }

    public void fetchAlbumPhotos(String userId, String key, int count,
                                 ApiCallback<PhotoAlbumsResponse> listener) {
        // The same listener is passed for both of getAlbumPhoto's callback parameters.
        api.getAlbumPhoto(userId, key, count, listener, listener);
    }

}
