package model;

import java.util.List;

/**
 * The data of the activity entrance status query (lannetro/operate/activity/entrance/status/query,
 * api.response.UserResponse): whether the entrance shows (status 1 = cacheable until expireTime, in
 * epoch ms), how many notices it has (count 0 hides the "me" page banner), its type (0 = image
 * banner), the banner images and the link it opens.
 */
public class UserProfile {

    private int status;
    private int count;
    private int type;
    private List<String> images;
    private String url;
    private long expireTime;

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public List<String> getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
