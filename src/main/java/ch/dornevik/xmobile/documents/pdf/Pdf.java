/*
 * Abstract base for iText delivery-note PDFs. Each subclass implements createPdf for one order and
 * reuses the shared helpers: document metadata, black Helvetica fonts at fixed sizes, and a
 * millimetre-to-point conversion.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;

import java.io.File;

public abstract class Pdf {

    protected static final String PDF_EXPRESSION = ".pdf";

    private Context context;

    public Pdf(Context context) {
        this.context = context;
    }

    /**
     * Writes the delivery note of the order and returns its file.
     */
    public abstract File createPdf(OrderModel order);

    /**
     * Sets the given title, blank subject and keywords, and a fixed author and creator on the
     * document.
     */
    protected void addMetaData(Document document, String title) {
        document.addTitle(title);
        document.addSubject("");
        document.addKeywords("");
        document.addAuthor("Sample Company");
        document.addCreator("Sample Company");
    }

    protected Font getTitleFont() {
        return FontFactory.getFont("Helvetica-Bold", 20, BaseColor.BLACK);
    }

    protected Font getDefaultFont() {
        return FontFactory.getFont("Helvetica", 12, BaseColor.BLACK);
    }

    protected Font getDefaultFontBold() {
        return FontFactory.getFont("Helvetica-Bold", 12, BaseColor.BLACK);
    }

    protected Font getDefaultFontItalic() {
        return FontFactory.getFont("Helvetica-Oblique", 12, BaseColor.BLACK );
    }

    /**
     * Converts millimetres to PDF points: /10 gives centimetres, /2.54 gives inches, *72 gives
     * points. For example, 10 mm becomes 1 cm, then about 0.394 in, then about 28.35 pt. The float
     * cast comes first so that values under 10 mm do not fall to 0 through integer division.
     */
    protected float getPoints(int millimeters) {
        return ((float)millimeters/10)/ 2.54f * 72;
    }

}
