package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import list.Node;

import org.junit.Test;

public class BufferPoolTest {
    private final BufferPool pool = new BufferPool();

    @Test
    public void obtainRecycleAndShrinkingTargetTrims() {
        MemoryBlock first = pool.obtain();
        MemoryBlock second = pool.obtain();
        assertEquals(65536, first.data.length);

        pool.recycle(new Node(first, new Node(second, null)));
        assertEquals(0, pool.activeCount);
        assertSame(second, pool.obtain());

        pool.setTargetSize(65536);
        assertEquals(1, pool.pooledCount);
        pool.setTargetSize(0);
        assertEquals(0, pool.pooledCount);
        assertNull(pool.pool[0]);
    }

    @Test
    public void poolBranches() {
        // Recycling stops at the first node that holds no block.
        MemoryBlock kept = pool.obtain();
        MemoryBlock later = pool.obtain();
        pool.recycle(new Node(kept, new Node(null, new Node(later, null))));
        assertEquals(1, pool.pooledCount);
        assertEquals(1, pool.activeCount);

        // The 101st outstanding block doubles the pool array.
        for (int i = 0; i < 99; i++) {
            pool.obtain();
        }
        assertEquals(100, pool.pool.length);
        pool.obtain();
        assertEquals(200, pool.pool.length);

        // A larger target only records the value: trimming now would leave no free block.
        pool.recycle(new Node(pool.obtain(), new Node(pool.obtain(), null)));
        pool.setTargetSize(65536);
        assertEquals(2, pool.pooledCount);
    }
}
