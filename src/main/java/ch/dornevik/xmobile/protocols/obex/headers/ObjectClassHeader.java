package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class ObjectClassHeader extends ByteHeader
{
    private final byte[] objectClass;

    public ObjectClassHeader(byte[] data)
    {
        super((byte) 0x51, data);
        this.objectClass = data;
    }

    /**
     * Reports the encoded length (data length plus three); getBytes still returns the fully encoded header.
     */
    @Override
    public int getLength() {
        return objectClass.length + 3;
    }

    @Override
    public String toString()
    {
        return null;
    }
}
