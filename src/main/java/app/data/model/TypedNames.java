/*
 * Groups an int type with a names array and an ids array, stored by reference as given.
 */
package app.data.model;

public class TypedNames {

    public int type;
    public String[] names;
    public int[] ids;

    public TypedNames(int type, String[] names, int[] ids) {
        this.type = type;
        this.names = names;
        this.ids = ids;
    }
}
