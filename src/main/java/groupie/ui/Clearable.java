/*
 * Declares one operation, clear, taking nothing and returning nothing.
 */
package groupie.ui;

public interface Clearable {
    void clear();
}
