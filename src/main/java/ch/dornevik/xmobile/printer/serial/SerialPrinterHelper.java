/*
 * Drives a serial line printer through a SerialPort. It tracks the current line-width mode, sends
 * single-byte control commands, and writes text as UTF-16LE. open must succeed before text is
 * written; destroy releases the port. Every width change goes through 40-character mode, and the
 * charactersPerLineCount field is what keeps that path correct.
 */
package ch.dornevik.xmobile.printer.serial;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;

import java.nio.charset.StandardCharsets;

public class SerialPrinterHelper {
    private final SerialPort serialPort;
    /**
     * Holds the width mode last set through setCharactersPerLineCount. It starts at Char20, so the
     * first call always sends Reset20To40Chars before the target command.
     */
    private CharactersPerLineCount charactersPerLineCount = CharactersPerLineCount.Char20;

    protected SerialPrinterHelper(final Context context) throws D2xxManager.D2xxException {
        serialPort = new SerialPort(context);
    }

    protected boolean open() {
        return serialPort.open();
    }

    public void setCharactersPerLineCount(final CharactersPerLineCount charactersPerLineCount) {
        // Any current mode is first reset to 40. Example: switching Char80 to Char20 sends
        // Reset80To40Chars, then Reset40To20Chars; Char40 to Char40 sends nothing.
        switch (this.charactersPerLineCount) {
            case Char20: this.serialPort.write(Commands.Reset20To40Chars);
                break;
            case Char80: this.serialPort.write(Commands.Reset80To40Chars);
                break;
            default:
                break;
        }

        switch (charactersPerLineCount) {
            case Char20: this.serialPort.write(Commands.Reset40To20Chars);
                break;
            case Char80: this.serialPort.write(Commands.Reset40To80Chars);
                break;
            default:
                break;
        }

        this.charactersPerLineCount = charactersPerLineCount;
    }

    public void sendLF() {
        this.serialPort.write(Commands.LF);
    }

    public void sendFF() {
        this.serialPort.write(Commands.FF);
    }

    public void write(final String text, int maxSize) {
        // maxSize is clamped to the current width, and the text is then padded or cut to exactly
        // that size. Example: "Abc" with maxSize 100 in Char40 mode becomes 40 characters. No line
        // feed is sent.
        if (maxSize > charactersPerLineCount.getValue()) {
            maxSize = charactersPerLineCount.getValue();
        }

        String formattedText;
        if (text.length() < maxSize) {
            formattedText = padRight(text, maxSize);
        } else {
            formattedText = text.substring(0, maxSize);
        }
        byte[] bytes = formattedText.getBytes(StandardCharsets.UTF_16LE);
        this.serialPort.write(bytes);
    }

    public void writeLine(final String text) {
        // Null or empty text sends nothing at all, not even a line feed, so callers must use
        // sendLF for blank lines.
        if (text == null || text.isEmpty()) {
            return;
        }

        String formattedText;
        // Text longer than the current width is cut. Example: 85 characters in Char80 mode keeps
        // the first 80.
        if (text.length() > charactersPerLineCount.getValue()) {
            formattedText = text.substring(0, charactersPerLineCount.getValue());
        } else {
            formattedText = text;
        }

        // UTF-16LE encodes each character as two bytes, least significant byte first.
        byte[] bytes = formattedText.getBytes(StandardCharsets.UTF_16LE);
        this.serialPort.write(bytes);
        sendLF();

        try {
            // Pauses 100 ms after each line; if the sleep is interrupted, the stack trace is
            // printed and the method continues.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            serialPort.destroyPort();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike SerialPrinter's static padRight, this one never shortens text; write calls it only
     * when the text is already shorter than maxSize.
     */
    private String padRight(final String s, final int n) {
        return String.format("%1$-" + n + "s", s);
    }

    private String padLeft(final String s, final int n) {
        return String.format("%1$" + n + "s", s);
    }

    public enum CharactersPerLineCount {
        Char20(20),
        Char40(40),
        Char80(80);

        private int value;

        CharactersPerLineCount(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Raw single-byte printer commands: the four width-reset bytes are used by
     * setCharactersPerLineCount, while LF and FF are used by sendLF and sendFF.
     */
    public static class Commands {
        public static final byte[] Reset20To40Chars = new byte[]{0x14};
        public static final byte[] Reset80To40Chars = new byte[]{0x12};
        public static final byte[] Reset40To20Chars = new byte[]{0x0E};
        public static final byte[] Reset40To80Chars = new byte[]{0x0F};
        public static final byte[] CR = new byte[]{0x0D};
        public static final byte[] LF = new byte[]{0x0A};
        public static final byte[] FF = new byte[]{0x0C};
    }
}
