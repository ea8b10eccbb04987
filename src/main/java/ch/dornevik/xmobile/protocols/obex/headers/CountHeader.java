/*
 * Holds a 32-bit count under identifier 0xC0 in a fixed five-byte layout: the identifier, then the
 * value big-endian.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;

public class CountHeader extends OBEXHeader<Integer>
{
    public CountHeader(int number)
    {
        super((byte) 0xC0, number);

        this.bytes.add((byte)(number >> 24));
        this.bytes.add((byte)(number >> 16));
        this.bytes.add((byte)(number >> 8));
        this.bytes.add((byte)number);
    }

    public static CountHeader parse(byte[] data)
    {
        // There is no length check: input under five bytes throws ArrayIndexOutOfBoundsException,
        // and bytes past index 4 are ignored.
        int i = (data[1] & 0xFF) << 24 |
                (data[2] & 0xFF) << 16 |
                (data[3] & 0xFF) << 8 |
                data[4] & 0xFF;

        return new CountHeader(i);
    }

    @Override
    public String toString()
    {
        return "Count: " + this.value;
    }

    @Override
    public int getLength() {
        return 5;
    }
}
