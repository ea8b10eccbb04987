/*
 * Holds a 32-bit object length under identifier 0xC3, written and read as five bytes: the
 * identifier, then the value big-endian.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;

public class LengthHeader extends OBEXHeader<Integer>
{
    public LengthHeader(int length)
    {
        super((byte) 0xC3, length);

        this.bytes.add((byte)(length >> 24));
        this.bytes.add((byte)(length >> 16));
        this.bytes.add((byte)(length >> 8));
        this.bytes.add((byte)length);
    }

    public static LengthHeader parse(byte[] data)
    {
        // Expects at least five bytes with the identifier first; 00 00 01 00 in bytes 1 to 4 gives
        // 256.
        int i = (data[1] & 0xFF) << 24 |
                (data[2] & 0xFF) << 16 |
                (data[3] & 0xFF) << 8 |
                data[4] & 0xFF;

        return new LengthHeader(i);
    }

    @Override
    public String toString()
    {
        return "Length: " + this.value;
    }

    @Override
    public int getLength() {
        return 5;
    }
}
