package core;

/** What a DelegateHolder keeps. */
public interface Delegate {
}
