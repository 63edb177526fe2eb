package owner;

/** Marks an owner of state. */
public interface StateOwner {
}
