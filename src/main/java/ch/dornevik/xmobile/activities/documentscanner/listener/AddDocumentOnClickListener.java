/*
 * On click, opens a dialog that cannot be cancelled and offers four document types plus a cancel
 * button. Choosing a type resets the activity's currentDocumentIndex to -1, closes the dialog and
 * starts a camera chooser that targets the document scanner directory. The type's id is used as
 * the request code, so the result that comes back to the activity carries the chosen type.
 */
package ch.dornevik.xmobile.activities.documentscanner.listener;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.documentscanner.DocumentScannerActivity;
import ch.dornevik.xmobile.activities.documentscanner.DocumentType;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.util.Objects;

public class AddDocumentOnClickListener implements View.OnClickListener {

    private final DocumentScannerActivity context;
    private final Dialog dialog;

    public AddDocumentOnClickListener(DocumentScannerActivity context) {
        this.context = context;
        // One dialog is created per listener and reused on every click.
        this.dialog = new Dialog(context);
    }

    @Override
    public void onClick(View view) {
        // The content view is set again on each click, so the buttons are new views and get fresh
        // listeners each time.
        dialog.setContentView(R.layout.documentscanner_add_document_dialog);
        // requireNonNull throws if the dialog has no window. The layout fills the width and wraps
        // the height.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back and outside touches do not close the dialog. Only a type button or cancel dismisses
        // it.
        dialog.setCancelable(false);

        Button lieferscheinButton = dialog.findViewById(R.id.documentscanner_lieferschein_button);
        Button rechnungButton = dialog.findViewById(R.id.documentscanner_rechnung_button);
        Button waagscheinButton = dialog.findViewById(R.id.documentscanner_waagschein_button);
        Button sonstigesButton = dialog.findViewById(R.id.documentscanner_bild_button);
        Button cancelButton = dialog.findViewById(R.id.documentscanner_dialog_cancel);

        lieferscheinButton.setOnClickListener(v -> dispatchTakePictureIntent(DocumentType.LIEFERSCHEIN));
        rechnungButton.setOnClickListener(v -> dispatchTakePictureIntent(DocumentType.RECHNUNG));
        waagscheinButton.setOnClickListener(v -> dispatchTakePictureIntent(DocumentType.WAAGSCHEIN));
        sonstigesButton.setOnClickListener(v -> dispatchTakePictureIntent(DocumentType.BILD));
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void dispatchTakePictureIntent(DocumentType docType) {
        // The index is set to -1 before the camera starts, and this happens for every document
        // type.
        context.currentDocumentIndex = -1;

        dialog.dismiss();
        // The request code is the type's id. Android only accepts request codes that fit in the
        // lower 16 bits.
        context.startActivityForResult(
                ImagePicker.getCameraChooserIntent(context, FileHandler.getDocumentScannerDir(context)),
                docType.id
        );
    }
}
