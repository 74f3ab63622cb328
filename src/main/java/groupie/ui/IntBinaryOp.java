/*
 * Single-method shape turning two ints into one int, usable as a lambda target.
 */
package groupie.ui;

public interface IntBinaryOp {
    int apply(int a, int b);
}
