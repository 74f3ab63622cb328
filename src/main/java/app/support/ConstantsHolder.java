/*
 * Declares an empty final class with no fields or methods beyond the default constructor.
 */
package app.support;

public final class ConstantsHolder {
}
