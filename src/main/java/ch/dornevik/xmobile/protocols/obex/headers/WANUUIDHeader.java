package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class WANUUIDHeader extends ByteHeader
{
    public WANUUIDHeader(byte[] data)
    {
        super((byte) 0x50, data);
    }

    /**
     * Matches the length of getBytes for whatever data was passed.
     */
    @Override
    public int getLength() {
        return getBytes().length;
    }

    @Override
    public String toString()
    {
        return null;
    }
}
