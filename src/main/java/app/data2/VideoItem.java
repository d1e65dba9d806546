/*
 * Public-field holder for a video entry's title, cover, description, count, position and type.
 */
package app.data2;

public class VideoItem {

    public String title;

    public String cover;

    public String description;

    public int count;

    public int position;

    public int type;
}
