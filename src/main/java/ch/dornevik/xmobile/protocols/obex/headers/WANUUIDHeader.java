package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class WANUUIDHeader extends ByteHeader
{
    public WANUUIDHeader(byte[] data)
    {
        super((byte) 0x50, data);
    }

    /**
     * Fixed at 17 whatever data was passed; getBytes is not affected.
     */
    @Override
    public int getLength() {
        return 17;
    }

    @Override
    public String toString()
    {
        return null;
    }
}
