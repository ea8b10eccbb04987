/*
 * Represents a four-byte connection identifier under id 0xCB, encoded as a fixed five-byte header
 * and decoded back by parse.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;

public class ConnectionIdHeader extends OBEXHeader<Integer>
{
    public ConnectionIdHeader(int id)
    {
        super((byte) 0xCB, id);

        // Writes the id big-endian after the identifier byte, so 0x01020304 becomes 01 02 03 04.
        this.bytes.add((byte)(id >> 24));
        this.bytes.add((byte)(id >> 16));
        this.bytes.add((byte)(id >> 8));
        this.bytes.add((byte)id);
    }

    public static ConnectionIdHeader parse(byte[] data)
    {
        if (data.length != 5)
        {
            throw new IllegalArgumentException("data length must be 4");
        }

        // Byte 0 is ignored; masking with 0xFF stops a byte such as 0x80 from sign-extending into
        // the higher bits.
        int i = (data[1] & 0xFF) << 24 |
                (data[2] & 0xFF) << 16 |
                (data[3] & 0xFF) << 8 |
                data[4] & 0xFF;

        return new ConnectionIdHeader(i);
    }

    public long getId()
    {
        return this.value;
    }

    @Override
    public String toString()
    {
        return "Connection-Id: " + this.value;
    }

    @Override
    public int getLength() {
        return 5;
    }
}
