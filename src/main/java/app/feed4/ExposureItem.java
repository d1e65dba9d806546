/*
 * Plain data holder for a tag with count, index and type.
 */
package app.feed4;

public class ExposureItem {
    public String tag;
    public int count;
    public int index;
    public int type;
}
