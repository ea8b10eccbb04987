/*
 * Builds a header with identifier 0x4C whose encoded form is the identifier, a two-byte length and
 * the raw bytes.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

public class ApplicationParametersHeader extends ByteHeader
{
    public ApplicationParametersHeader(byte[] data)
    {
        super((byte) 0x4C, data);
    }

    @Override
    public String toString()
    {
        return null;
    }
}
