/*
 * A plain mutable pair of an enabled flag and a text label.
 */
package app.login;

public class SimpleStatus {
    public boolean enabled;
    public String label;
}
