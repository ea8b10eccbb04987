package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class ObjectClassHeader extends ByteHeader
{
    public ObjectClassHeader(byte[] data)
    {
        super((byte) 0x51, data);
    }

    /**
     * Always reports 0; getBytes still returns the fully encoded header.
     */
    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public String toString()
    {
        return null;
    }
}
