/*
 * Hands out 64 KiB byte blocks and reuses returned ones as a stack held in pool[0..pooledCount).
 * activeCount counts blocks given out and not yet returned, and targetSize caps how many free
 * blocks trim keeps. All methods synchronize on the instance, and recycle wakes any thread waiting
 * on it.
 */
package app.dispatch;

import java.util.Arrays;

import list.Node;

import util.MathUtil;

/** Pool of reusable {@link MemoryBlock} instances. */
public final class BufferPool {
    public int activeCount;
    public int pooledCount;
    public MemoryBlock[] pool;
    public int targetSize;
    public final int bufferSize;
    public final boolean recycleEnabled;

    public BufferPool() {
        this.recycleEnabled = true;
        this.bufferSize = 65536;
        this.pooledCount = 0;
        this.pool = new MemoryBlock[100];
    }

    /** Takes a block from the pool, or allocates a new one when the pool is empty. */
    public final synchronized MemoryBlock obtain() {
        MemoryBlock block;

        this.activeCount++;
        int available = this.pooledCount;
        if (available > 0) {
            int last = available - 1;
            this.pooledCount = last;
            block = this.pool[last];
            // Clears the popped slot so the pool keeps no reference to a block that is in use.
            this.pool[this.pooledCount] = null;
        } else {
            block = new MemoryBlock(new byte[this.bufferSize], 0);
            // Doubles the array once the blocks given out exceed its length, so recycle has room
            // to push each one back. Example: the 101st outstanding block grows 100 slots to 200.
            if (this.activeCount > this.pool.length) {
                this.pool = Arrays.copyOf(this.pool, this.pool.length * 2);
            }
        }
        return block;
    }

    /** Returns a linked list of buffers to the pool. */
    public final synchronized void recycle(Node node) {
        while (node != null) {
            this.pool[this.pooledCount++] = (MemoryBlock) node.value;
            this.activeCount--;
            node = node.next;
            // The walk ends at the end of the list or at the first node that holds no block.
            if (node == null || node.value == null) {
                node = null;
            }
        }
        notifyAll();
    }

    /** Sets the target size and trims the pool when it shrinks. */
    public final synchronized void setTargetSize(int targetSize) {
        // Only a smaller target trims; a larger one just records the value.
        boolean shrinking = targetSize < this.targetSize;
        this.targetSize = targetSize;
        if (shrinking) {
            trim();
        }
    }

    /** Drops pooled blocks beyond what the target size still needs. */
    public final synchronized void trim() {
        // Keeps only as many free blocks as the target needs beyond those in use. Example: if
        // ceilDivide returns 4 and activeCount is 1, max is 3; with 5 pooled, slots 3 and 4 are
        // cleared and pooledCount becomes 3.
        int max = Math.max(0, MathUtil.ceilDivide(this.targetSize, this.bufferSize) - this.activeCount);
        int pooled = this.pooledCount;
        if (max < pooled) {
            Arrays.fill(this.pool, max, pooled, null);
            this.pooledCount = max;
        }
    }
}
