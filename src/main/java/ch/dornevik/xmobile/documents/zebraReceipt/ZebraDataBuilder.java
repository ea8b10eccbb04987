/*
 * Accumulates printer command text in one string. The single-line commands for font, line height,
 * bold and justification are appended as they are called, and plain text goes in unchanged.
 * Barcodes and images each become a self-contained block that opens with a header line carrying
 * the block height and closes with PRINT. Calls only append, so the order of calls is the order of
 * the output; getData returns the whole buffer and clear empties it for reuse. Every command line
 * ends with CRLF, while addString adds no line ending of its own.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ZebraDataBuilder {

    /**
     * Output buffer, grown by string concatenation; clear is the only way to reset it.
     */
    private String data;

    public enum BarcodeType {
        BARCODE_128, BARCODE_39, BARCODE_93, BARCODE_CODABAR, BARCODE_EAN13, BARCODE_EAN8, BARCODE_FIM, BARCODE_I2OF5,
        BARCODE_MSI, BARCODE_POSTNET, BARCODE_UPCA, BARCODE_UPCE, BARCODE_UPCE5
    }
    
    /**
     * The buffer is set to an empty string before any append, so the first += does not start from
     * a null field.
     */
    public ZebraDataBuilder() {
        clear();
    }

    public void setFont(int fontNr, int fontWidth, int fontHeight) {
        data += "! U1 SETLP " + fontNr + " " + fontWidth + " " + fontHeight + getCRLF();
    }

    public void setLineHeight(int lineHeight) {
        data += "! U1 SETLF " + lineHeight + getCRLF();
        data += "PRINT" + getCRLF();
    }

    public void setBold(int width) {
        data += "! U1 SETBOLD " + width + getCRLF();
    }

    /**
     * Appends text verbatim; callers add getCRLF themselves wherever a line must end.
     */
    public void addString(String text) {
        data += text;
    }

    /**
     * When printValue is true, the block is made 25 dots taller to leave room for the readable
     * value and a BARCODE-TEXT line is added. For height 50 the header carries 75; otherwise it
     * carries 50.
     */
    public void addBarcode(BarcodeType type, String value, int height, boolean printValue) {
        if(printValue) {
            data += "! 0 200 200 " + (height + 25) + " 1" + getCRLF();
            data += "BARCODE-TEXT 7 0 2" + getCRLF();
        }
        else {
            data += "! 0 200 200 " + height + " 1" + getCRLF();
        }

        // Each of the 13 enum constants has its own case writing the matching type keyword, so no
        // type falls through without one.
        switch (type) {
            case BARCODE_39:
                data += "BARCODE 39";
                break;
            case BARCODE_128:
                data += "BARCODE 128";
                break;
            case BARCODE_UPCA:
                data += "BARCODE UPCA";
                break;
            case BARCODE_UPCE:
                data += "BARCODE UPCE";
                break;
            case BARCODE_UPCE5:
                data += "BARCODE UPCE5";
                break;
            case BARCODE_93:
                data += "BARCODE 93";
                break;
            case BARCODE_CODABAR:
                data += "BARCODE CODABAR";
                break;
            case BARCODE_EAN13:
                data += "BARCODE EAN13";
                break;
            case BARCODE_EAN8:
                data += "BARCODE EAN8";
                break;
            case BARCODE_FIM:
                data += "BARCODE FIM";
                break;
            case BARCODE_I2OF5:
                data += "BARCODE I2OF5";
                break;
            case BARCODE_MSI:
                data += "BARCODE MSI";
                break;
            case BARCODE_POSTNET:
                data += "BARCODE POSTNET";
                break;
        }

        // The bar height is written again here, and the value comes last. The PRINT line closes
        // the block whose header was written above.
        data += " 2 2 " + height + " 0 0 " + value + getCRLF();
        data += "PRINT" + getCRLF();
    }

    public void addImage(File imageFile, int widthInPrinterPixel, int heightInPrinterPixel, int intensity) {
        BitmapFactory.Options bmpfactoryOptions = new BitmapFactory.Options();

        // Decodes at the file's own pixel size, without density scaling or dithering, before the
        // exact resize in the Bitmap overload.
        bmpfactoryOptions.inScaled = false;
        bmpfactoryOptions.inDither = false;

        Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmpfactoryOptions);

        addImage(bmp, widthInPrinterPixel, heightInPrinterPixel, intensity);
    }

    public void addImage(Bitmap bitmap, int widthInPrinterPixel, int heightInPrinterPixel, int intensity) {
        // Resized to exactly the requested printer pixels with filtering off, so each target pixel
        // takes one source pixel.
        bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, widthInPrinterPixel, heightInPrinterPixel, false);
        ParseBitmap bmp = new ParseBitmap(bitmap);
        // The block height is the image height plus 10; a 112-high logo gives a header carrying
        // 122.
        data += "! 0 200 200 " + (heightInPrinterPixel + 10) + " 1" + getCRLF();
        // The caller's intensity is passed straight to the conversion. Callers here use 140 and 5
        // for logos and 10 for signatures.
        data += bmp.ExtractGraphicsDataForCPCL(intensity,0);
        data += "PRINT" + getCRLF();
    }

    public void addJustifyLeft() {
        data += "! U1 LEFT " + getCRLF();
    }

    public void addJustifyCenter() {
        data += "! U1 CENTER " + getCRLF();
    }

    public void addJustifyRight() {
        data += "! U1 RIGHT " + getCRLF();
    }

    public String getLF() {
        return "\n";
    }

    /**
     * Line ending used for every command and text line built in this package.
     */
    public String getCRLF() {
        return "\r\n";
    }

    public void clear() {
        data = "";
    }

    public String getData() {
        return data;
    }
}
