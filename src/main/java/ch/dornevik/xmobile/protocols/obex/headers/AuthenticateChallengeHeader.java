/*
 * Wraps raw challenge bytes under identifier 0x4D, using the length-prefixed byte encoding shared
 * by byte-array headers.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class AuthenticateChallengeHeader extends ByteHeader
{
    public AuthenticateChallengeHeader(byte[] data)
    {
        super((byte) 0x4D, data);
    }

    @Override
    public String toString()
    {
        return null;
    }
}
