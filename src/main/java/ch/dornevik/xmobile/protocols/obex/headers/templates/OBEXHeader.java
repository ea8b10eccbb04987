package ch.dornevik.xmobile.protocols.obex.headers.templates;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the decoded value and the encoded wire bytes; the first byte is always the header ID.
 */
public abstract class OBEXHeader<T>
{
    protected final ArrayList<Byte> bytes;
    protected final T value;

    protected OBEXHeader(byte headerId, T value)
    {
        this.bytes = new ArrayList<>();
        // Subclasses append length and payload after super returns, so the ID must go first.
        this.bytes.add(headerId);

        this.value = value;

        // A null value aborts construction with IllegalArgumentException.
        if (value == null)
        {
            throw new IllegalArgumentException("value cannot be null");
        }
    }

    public T getValue() {
        return this.value;
    }

    /**
     * Returns a new array each call, so callers cannot alter the stored bytes.
     */
    public byte[] getBytes() {
        return toByteArray(this.bytes);
    }

    /**
     * Convert a list of bytes into a byte array
     * @param in list of bytes that should be converted to a byte array
     * @return Byte array representing the data of the input
     */
    private byte[] toByteArray(List<Byte> in)
    {
        final int n = in.size();
        byte[] ret = new byte[n];
        for (int i = 0; i < n; i++)
        {
            ret[i] = in.get(i);
        }
        return ret;
    }

    /**
     * Total encoded size in bytes, including the ID byte.
     */
    public abstract int getLength();

    @Override
    public abstract String toString();
}
