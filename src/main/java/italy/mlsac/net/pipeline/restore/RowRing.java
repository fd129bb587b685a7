package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.tables.RowFields;

import java.util.Arrays;

/**
 * A ring of rows that overwrites the oldest row once full. The capacity is held as fixed
 * {@link RowChunk}s allocated <em>lazily</em> as the ring fills, so an idle table costs nothing
 * and a deep ring grows only as far as its traffic needs.
 *
 * <p>One ring holds one table: its {@link TableShape} is adopted from the first committed row
 * and every later row must match it.</p>
 */
final class RowRing
{
    private final int capacity;

    private final int chunkRows;

    private final RowChunk[] chunks;

    private final StagedRow staged = new StagedRow();

    private TableShape shape;

    private int head;

    private int size;

    private long dropped;

    private long bytes;

    RowRing(int capacity, int chunkRows)
    {
        this.capacity = capacity;
        this.chunkRows = chunkRows;
        // Ceiling division. A capacity of 1000 with 256-row chunks gives 4 chunks, the last
        // holding only 232 rows.
        this.chunks = new RowChunk[(capacity + chunkRows - 1) / chunkRows];
    }

    /**
     * Clears and returns the staging row.
     */
    RowFields stage()
    {
        this.staged.reset();
        return this.staged;
    }

    /**
     * Stores the staged row and clears the stage; false when the row was rejected.
     */
    boolean commit(long at, ChunkClaim claim)
    {
        try
        {
            return this.store(at, claim);
        }
        finally
        {
            // The stage is reset in finally, so a rejected or throwing store still leaves the next
            // row starting empty.
            this.staged.reset();
        }
    }

    int size()
    {
        return this.size;
    }

    int capacity()
    {
        return this.capacity;
    }

    long dropped()
    {
        return this.dropped;
    }

    long bytes()
    {
        return this.bytes;
    }

    int allocatedChunks()
    {
        int count = 0;
        for (RowChunk chunk : this.chunks)
        {
            if (chunk != null)
            {
                count++;
            }
        }
        return count;
    }

    long stampAt(int ordinalOldestFirst)
    {
        int slot = this.indexOf(ordinalOldestFirst);
        return this.chunks[slot / this.chunkRows].stamp(slot % this.chunkRows);
    }

    void replay(int ordinalOldestFirst, RowFields sink)
    {
        int slot = this.indexOf(ordinalOldestFirst);
        this.chunks[slot / this.chunkRows].replay(slot % this.chunkRows, this.shape, sink);
    }

    /**
     * Drops every chunk and empties the ring.
     */
    void release()
    {
        // The adopted shape and the dropped count survive release, so later rows must still match
        // the first shape.
        Arrays.fill(this.chunks, null);
        this.head = 0;
        this.size = 0;
        this.bytes = 0;
    }

    private boolean store(long at, ChunkClaim claim)
    {
        if (this.shape == null)
        {
            // An empty or overflowed first row cannot define the shape; the ring stays shapeless
            // until a usable row arrives.
            if (this.staged.overflow || this.staged.count == 0)
            {
                return false;
            }
            this.shape = TableShape.of(this.staged);
        }
        if (!this.shape.fits(this.staged))
        {
            return false;
        }
        // When full, the write goes to head and overwrites the oldest row; otherwise it goes to
        // the first free slot after the newest.
        int physical = this.size == this.capacity ? this.head : (this.head + this.size) % this.capacity;
        int chunkIndex = physical / this.chunkRows;
        RowChunk chunk = this.chunks[chunkIndex];
        if (chunk == null)
        {
            // The last chunk may be shorter than chunkRows when the capacity is not a multiple of
            // it.
            int inChunk = Math.min(this.chunkRows, this.capacity - chunkIndex * this.chunkRows);
            long need = RowChunk.bytesFor(this.shape, inChunk);
            // The bytes are claimed before allocating. If the claim is refused, the row is dropped
            // without changing size, head or dropped.
            if (!claim.claim(need))
            {
                return false;
            }
            chunk = new RowChunk(this.shape, inChunk);
            this.chunks[chunkIndex] = chunk;
            this.bytes += need;
        }
        chunk.store(physical % this.chunkRows, this.shape, this.staged, at);
        if (this.size == this.capacity)
        {
            // Moving head past the overwritten row keeps ordinal 0 on the oldest remaining row.
            this.head = (this.head + 1) % this.capacity;
            this.dropped++;
        }
        else
        {
            this.size++;
        }
        return true;
    }

    private int indexOf(int ordinalOldestFirst)
    {
        if (ordinalOldestFirst < 0 || ordinalOldestFirst >= this.size)
        {
            throw new IndexOutOfBoundsException(ordinalOldestFirst);
        }
        // Ordinal 0 is the oldest row and size - 1 the newest.
        return (this.head + ordinalOldestFirst) % this.capacity;
    }
}
