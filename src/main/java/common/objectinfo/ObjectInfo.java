/*
 * A mutable carrier of public fields with no logic beyond toString. toString prints every field
 * except data and pageNo, labels activityTitle as "mActivityTitle", and embeds the toString text
 * of the nested others instance.
 */
package common.objectinfo;

import java.util.ArrayList;

public class ObjectInfo {
    public int position;
    public Object object;
    /** The payload the view models hand to their screens (a video, a comment id, an Intent...). */
    public Object data;
    public String stickyCommentId;
    public String defInputTxt;
    public int code;
    public boolean hasNext;

    public String vid;
    public String activityTitle;

    public int requestCode;
    public int resultCode;

    /**
     * Printed through ArrayList.toString, so a list of two ids shows as [a, b] and a null list as
     * null.
     */
    public ArrayList<String> idList;
    public ObjectInfo others;
    public String userId;
    public float speed;
    public int shareCount;
    public int pageNo; //页码
    @Override
    public String toString() {
        return "ObjectInfo{" +
                "position=" + position +
                ", object=" + object +
                ", stickyCommentId='" + stickyCommentId + '\'' +
                ", defInputTxt='" + defInputTxt + '\'' +
                ", code=" + code +
                ", hasNext=" + hasNext +
                ", vid='" + vid + '\'' +
                ", mActivityTitle='" + activityTitle + '\'' +
                ", requestCode=" + requestCode +
                ", resultCode=" + resultCode +
                ", idList=" + idList +
                ", others=" + others +
                ", userId='" + userId + '\'' +
                ", speed=" + speed +
                ", shareCount=" + shareCount +
                '}';
    }
}
