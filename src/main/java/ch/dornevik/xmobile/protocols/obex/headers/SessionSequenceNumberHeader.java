/*
 * Encodes a one-byte sequence number under identifier 0x93 as a fixed two-byte header with no
 * length field.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;

public class SessionSequenceNumberHeader extends OBEXHeader<Integer>
{
    public SessionSequenceNumberHeader(int number)
    {
        super((byte) 0x93, number);
        // Only the low eight bits are kept, so 300 is sent as 44.
        this.bytes.add((byte)number);
    }

    @Override
    public String toString()
    {
        return "Seq. number: " + this.value;
    }

    @Override
    public int getLength() {
        return 2;
    }
}
