/*
 * Plain data holder pairing a name with a count.
 */
package app.feed4;

public class TagItem {
    public String name;
    public int count;
}
