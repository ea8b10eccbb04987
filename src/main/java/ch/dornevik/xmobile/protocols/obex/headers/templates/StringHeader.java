/*
 * Encodes string headers as the identifier, a two-byte length, the string's bytes in the platform
 * default charset, and a single zero byte.
 */
package ch.dornevik.xmobile.protocols.obex.headers.templates;

public abstract class StringHeader extends OBEXHeader<String>
{
    protected StringHeader(byte headerId, String header)
    {
        super(headerId, header);

        // The length adds the identifier, the two length bytes and the terminator, so a 10-byte
        // string gives 14; getLength recomputes it the same way.
        int unicodeLength = header.getBytes().length + 4;

        this.bytes.add((byte) (unicodeLength >> 8));
        this.bytes.add((byte) unicodeLength);

        for (byte b : header.getBytes())
        {
            this.bytes.add(b);
        }

        this.bytes.add((byte) 0);
    }

    @Override
    public int getLength()
    {
        return this.value.getBytes().length + 4;
    }
}
