/*
 * Holds an HTTP header line under identifier 0x47, encoded as null-terminated bytes in the
 * platform default charset.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.StringHeader;

public class HTTPHeader extends StringHeader
{
    public HTTPHeader(String header)
    {
        super((byte) 0x47, header);
    }

    @Override
    public String toString()
    {
        return "HTTP: " + this.value;
    }
}
