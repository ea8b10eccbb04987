/*
 * Wraps raw response bytes under identifier 0x4E, encoded as identifier, two-byte total length,
 * then the data.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class AuthenticateResponseHeader extends ByteHeader
{
    public AuthenticateResponseHeader(byte[] data)
    {
        super((byte) 0x4E, data);
    }

    @Override
    public String toString()
    {
        return null;
    }
}
