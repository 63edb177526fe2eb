/*
 * Wraps one Delegate in a public final field set once at construction.
 */
package app.wrap;

import core.Delegate;

/** A simple holder for the delegate. */
public final class DelegateHolder {
    public final Delegate delegate;

    public DelegateHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}
