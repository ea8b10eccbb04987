/*
 * Wraps raw session-parameter bytes under identifier 0x52 using the length-prefixed byte encoding.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class SessionsParametersHeader extends ByteHeader
{
    public SessionsParametersHeader(byte[] data)
    {
        super((byte) 0x52, data);
    }

    @Override
    public String toString()
    {
        return null;
    }
}
