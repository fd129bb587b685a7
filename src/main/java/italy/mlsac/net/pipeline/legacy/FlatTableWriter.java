package italy.mlsac.net.pipeline.legacy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A minimal writer for the FlatBuffers binary format, covering only the structures the legacy
 * pipeline emits (tables, a root indirection and a vector of tables of floats).
 *
 * <p>The buffer is assembled <strong>back to front</strong>: objects and their sub-structures are
 * allocated from the end of a fixed-size buffer towards the start, with every object position
 * recorded as its offset from the end of the buffer. The resulting byte array is therefore handed
 * over already in reading order.</p>
 */
public final class FlatTableWriter {

    /** Size in bytes of one signed 32-bit integer cell. */
    private static final int INT_BYTES = 4;

    /** Size in bytes of one signed 16-bit offset inside a vtable. */
    private static final int SHORT_BYTES = 2;

    /** Number of vtable header entries preceding the field offsets (size + object size). */
    private static final int STANDARD_VTABLE_FIELDS = 2;

    /** Backing buffer, little-endian as required by the FlatBuffers format. */
    private final ByteBuffer buffer;
    /** Current cursor: remaining free bytes counted from the start of the buffer. */
    private int space;
    /** Largest alignment requested so far. The buffer is padded to this value at the end. */
    private int alignment = 1;

    /**
     * Field-to-offset table of the object currently being assembled. Reused between objects: it
     * grows when a writer renders one with more fields, but never shrinks. Only the first entries
     * are meaningful, so each object's vtable is emitted from a prefix recorded in
     * {@link #slotsInUse}.
     */
    private int[] slots = new int[0];

    /** Number of leading entries of {@link #slots} belonging to the object being built. */
    private int slotsInUse;

    /** Buffer offset of the start of the object currently under construction. */
    private int tableStart;

    /** Length recorded by the last {@link #tableVector(int[])} call. */
    private int vectorLength;

    /** Offsets of every vtable already emitted, reused for repeated structures. */
    private final List<Integer> vtables = new ArrayList<>();

    /**
     * Creates a writer over a buffer of the given fixed capacity.
     *
     * @param tagInitialSize capacity in bytes; must be large enough for the whole buffer.
     */
    public FlatTableWriter(final int tagInitialSize) {
        // The buffer never grows: prep throws IllegalStateException once a write would run past
        // its start, so callers must size it for the whole payload up front.
        this.buffer = ByteBuffer.allocate(tagInitialSize).order(ByteOrder.LITTLE_ENDIAN);
        this.space = tagInitialSize;
    }

    /**
     * Number of bytes already written, measured from the end of the buffer. All information needed
     * to perform relative jumps is held in this value.
     *
     * @return the current offset measured from the end of the buffer.
     */
    public int offset() {
        // Example: capacity 100 with 60 bytes still free gives offset 40, the number of bytes
        // written so far.
        return this.buffer.capacity() - this.space;
    }

    /**
     * Fills the given number of free bytes with zeros, moving the cursor back.
     *
     * @param tagAmount number of padding bytes to add.
     */
    private void pad(final int tagAmount) {
        for (int i = 0; i < tagAmount; i++) {
            // Pre-decrement moves the cursor before the write, so each zero lands in the newly
            // claimed byte.
            this.buffer.put(--this.space, (byte) 0);
        }
    }

    /**
     * Low-level routine aligning the buffer for writing a value of the given size, shifting the
     * cursor by {@code tagAdditionalBytes} extra bytes if necessary.
     *
     * <p>Alignment is performed starting from the end of the buffer: padding brings the current
     * offset, plus the additional bytes, to a multiple of {@code tagSize}.</p>
     *
     * @param tagSize size in bytes of the value to write; must be a power of two.
     * @param tagAdditionalBytes number of additional bytes to make room for.
     */
    private void prep(final int tagSize, final int tagAdditionalBytes) {
        // The largest size seen is remembered so that finish can align the whole buffer to it.
        if (tagSize > this.alignment) {
            this.alignment = tagSize;
        }
        // This is (-(written + extra)) & (size - 1). Example: 10 bytes written, no extra, size 4
        // gives 2 padding bytes, bringing the offset to 12.
        final int alignSize = (~(this.buffer.capacity() - this.space + tagAdditionalBytes) + 1) & (tagSize - 1);
        // The check covers the padding, the value itself and the extra bytes, so the put that
        // follows prep stays inside the buffer.
        if (this.space < alignSize + tagSize + tagAdditionalBytes) {
            throw new IllegalStateException("flat table buffer too small");
        }
        pad(alignSize);
    }

    /**
     * Writes a signed 32-bit integer. Alignment is ensured beforehand by a call to
     * {@link #prep(int, int)}.
     *
     * @param value value to write.
     */
    private void putInt(final int value) {
        // There is no bounds check here; room must already have been reserved by prep.
        this.space -= INT_BYTES;
        this.buffer.putInt(this.space, value);
    }

    /**
     * Writes a signed 16-bit integer. Alignment is ensured beforehand by a call to
     * {@link #prep(int, int)}.
     *
     * @param value value to write.
     */
    private void putShort(final short value) {
        this.space -= SHORT_BYTES;
        this.buffer.putShort(this.space, value);
    }

    /**
     * Aligns the buffer and writes an {@code int} value there.
     *
     * @param tagTypeValue value to add.
     */
    private void addInt(final int tagTypeValue) {
        prep(INT_BYTES, 0);
        putInt(tagTypeValue);
    }

    /**
     * Aligns the buffer and writes a {@code short} value there.
     *
     * @param tagTypeValue value to add.
     */
    private void addShort(final short tagTypeValue) {
        prep(SHORT_BYTES, 0);
        putShort(tagTypeValue);
    }

    /**
     * Writes an offset to an already built object, relative to the position it is written at.
     *
     * @param tagOff previously recorded offset to an object.
     */
    private void addOffset(final int tagOff) {
        prep(INT_BYTES, 0);
        // The stored value is the forward distance from this slot to the target. Example: offset
        // 20 after prep and a target at 8 gives 20 - 8 + 4 = 16.
        putInt(offset() - tagOff + INT_BYTES);
    }

    /**
     * Begins a table with {@code numfields} fields, clearing their slots and recording where the
     * object starts.
     *
     * @param numfields number of fields in the table being built.
     */
    public void startTable(final int numfields) {
        // The array only grows; entries past slotsInUse may hold stale values from an earlier
        // object.
        if (this.slots.length < numfields) {
            this.slots = new int[numfields];
        }
        this.slotsInUse = numfields;
        // A slot of 0 means the field is absent, so only the prefix in use is cleared.
        Arrays.fill(this.slots, 0, this.slotsInUse, 0);
        // This is recorded before any field is written, so that endTable can compute the table
        // size as vtableloc - tableStart.
        this.tableStart = offset();
    }

    /**
     * Adds a {@code float} field inline into the table; a value of 0 is skipped.
     *
     * @param tagIdx identifier of the field to write.
     * @param tagValue value to write in the specified field.
     */
    public void addFloat(final int tagIdx, final float tagValue) {
        // Zero is skipped and read back as the FlatBuffers default of 0. Since -0.0F == 0,
        // negative zero is also omitted.
        if (tagValue != 0) {
            prep(INT_BYTES, 0);
            this.space -= INT_BYTES;
            this.buffer.putFloat(this.space, tagValue);
            // The slot keeps the field's end-relative offset, which endTable turns into a vtable
            // entry.
            this.slots[tagIdx] = offset();
        }
    }

    /**
     * Adds the offset to a previously built object as a field of the <em>current</em> table.
     *
     * @param tagVoff identifier of the field to write.
     * @param tagOff offset of the object to write in the specified field.
     */
    public void addOffsetField(final int tagVoff, final int tagOff) {
        // An offset of 0 stands for "no object", so the field is left absent.
        if (tagOff != 0) {
            addOffset(tagOff);
            this.slots[tagVoff] = offset();
        }
    }

    /**
     * Closes and writes the current object, generating/saving its vtable and returning its offset.
     *
     * @return the offset of the current object.
     */
    public int endTable() {
        // This is a placeholder for the table's vtable offset, patched below once the vtable is
        // known.
        addInt(0);
        final int vtableloc = offset();
        int i = this.slotsInUse - 1;
        // Absent fields at the end are trimmed, which keeps the vtable shorter.
        while (i >= 0 && this.slots[i] == 0) {
            i--;
        }
        final int numfields = i + 1;
        // Entries are written from last to first so that field 0 comes first in reading order.
        while (i >= 0) {
            // Offset relative to the end of the table.
            addShort((short) (this.slots[i] != 0 ? (vtableloc - this.slots[i]) : 0));
            i--;
        }
        // Size of the whole table, stored at offset 2 of the vtable.
        addShort((short) (vtableloc - this.tableStart));
        // The vtable size includes the two header entries.
        addShort((short) ((numfields + STANDARD_VTABLE_FIELDS) * SHORT_BYTES));
        // Search for an already generated vtable with the same configuration.
        boolean found = false;
        // The vtable just written starts at space and is compared against every one emitted
        // earlier.
        final int existingVtable = matchingVtable();
        if (existingVtable != 0) {
            // Rewinding the cursor to the table discards the new vtable. Its bytes lie outside the
            // copied range and get overwritten by later writes.
            this.space = this.buffer.capacity() - vtableloc;
            // Found one: replace the inserted table with a reference to it.
            this.buffer.putInt(this.space, existingVtable - vtableloc);
            found = true;
        }
        if (!found) {
            // The new vtable is remembered by its end-relative start so that later tables can
            // share it.
            this.vtables.add(offset());
            // Point table to current vtable.
            this.buffer.putInt(this.buffer.capacity() - vtableloc, offset() - vtableloc);
        }
        // A table is referenced by the position of its leading vtable offset.
        return vtableloc;
    }

    /**
     * Looks for an already generated vtable with the same configuration as the one just written.
     *
     * @return offset of a previously generated compatible vtable, 0 if there is none.
     */
    private int matchingVtable() {
        // This is a linear scan over all distinct vtables written so far.
        for (final int index : this.vtables) {
            final int i = index;
            // The end-relative offset is converted to an absolute index for the ByteBuffer reads.
            int j = this.buffer.capacity() - i;
            int k = this.space;
            // Match the size of the two vtables.
            if (this.buffer.getShort(j) != this.buffer.getShort(k)) {
                continue;
            }
            // Match the content (the first entry was already verified above).
            boolean match = true;
            // The loop walks the vtable in 16-bit steps up to its byte size, which is stored in
            // the first entry.
            for (int l = SHORT_BYTES; l < this.buffer.getShort(j); l += SHORT_BYTES) {
                if (this.buffer.getShort(j + l) != this.buffer.getShort(k + l)) {
                    match = false;
                    break;
                }
            }
            // Found a match: there is no need to generate another vtable.
            if (match) {
                // A stored vtable offset always covers at least its own bytes, so it is never 0.
                // That keeps 0 usable as the "none" result.
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates a vector of tables. The elements must have been built before it is invoked.
     *
     * @param tagOff array containing the offsets of the elements to add in the new vector.
     * @return the offset of the written vector.
     */
    public int tableVector(final int[] tagOff) {
        // Each element is a 4-byte offset, so the element count gives the byte size of the body.
        this.vectorLength = tagOff.length;
        // The size of the length and the elements of the vector.
        prep(INT_BYTES, INT_BYTES * tagOff.length);
        // Calculate the position of the first element.
        prep(INT_BYTES, INT_BYTES * tagOff.length);
        // Invert iteration order, as values are written from the buffer end towards its start.
        for (int i = tagOff.length - 1; i >= 0; i--) {
            // Elements are written last to first, so element 0 ends up first in reading order
            // after the length.
            addOffset(tagOff[i]);
        }
        // Write the size of the vector.
        putInt(this.vectorLength);
        // The vector is referenced at its length prefix.
        return offset();
    }

    /**
     * Concludes the buffer containing the objects, placing the root and returning the resulting
     * byte array.
     *
     * @param tagOff offset of the root of the buffer.
     * @return the buffer in byte array format.
     */
    public byte[] finish(final int tagOff) {
        // Align buffer for writing the offset.
        prep(this.alignment, INT_BYTES);
        // Write the offset of the root.
        addOffset(tagOff);
        // Copy to a byte array and return it.
        final byte[] finalizedBuffer = new byte[this.buffer.capacity() - this.space];
        // This copies only the written tail, from the cursor to the end, which is already in
        // reading order.
        this.buffer.get(this.space, finalizedBuffer);
        return finalizedBuffer;
    }

}
