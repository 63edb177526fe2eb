package media;

/** Identifies a media item. */
public final class ItemId {
}
