/*
 * Holds one scanned document: its type and its page images in capture order, starting with its
 * first page.
 */
package ch.dornevik.xmobile.activities.documentscanner;

import java.io.File;
import java.util.ArrayList;

public class DocumentScannerRequestData {
    public DocumentType docType;
    public ArrayList<File> files;

    public DocumentScannerRequestData(DocumentType docType, File firstFile) {
        this.docType = docType;
        files = new ArrayList<>();
        files.add(firstFile);
    }
}
