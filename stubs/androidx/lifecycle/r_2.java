/*
 * Stand-in for a lifecycle library type that cannot be had here; BaseDialog implements it and
 * calls nothing on it.
 */
package androidx.lifecycle;

public interface r_2 {
}
