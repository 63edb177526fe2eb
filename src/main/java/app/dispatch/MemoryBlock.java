package app.dispatch;

/** A block of bytes and the offset where its data starts. */
public final class MemoryBlock {
    public final byte[] data;
    public final int offset;

    public MemoryBlock(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
