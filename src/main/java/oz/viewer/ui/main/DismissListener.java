/*
 * Copies the barcode dialog's edited text back into the parent edit window when the dialog closes,
 * restores the parent's own result field, and shows a centred scanning prompt if that field ends
 * up empty.
 */
package oz.viewer.ui.main;

import android.content.DialogInterface;
import android.view.Gravity;

import oz.resource.OZAndroidResource;

class DismissListener implements DialogInterface.OnDismissListener {
    final OZBarcodeInputDialog dialog;

    DismissListener(OZBarcodeInputDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog_) {

        // Must run before the next line: m_barcodeEditText still points at the dialog's label
        // field here, so its text is what gets copied.
        dialog.mParent.m_cap.setText(dialog.mParent.m_barcodeEditText.getText().toString());
        dialog.mParent.m_barcodeEditText = dialog.mParent.m_cap.getResultEdit();
        dialog.mParent.m_cap.onClick(null);

        dialog.mParent.m_text = dialog.m_labelEditText.getText().toString();

        if (dialog.mParent.m_barcodeEditText.getText().toString().equals("")) {
            dialog.mParent.m_barcodeEditText.setGravity(Gravity.CENTER);
            dialog.mParent.m_barcodeEditText.setText(OZAndroidResource.getResource("barcode.scanning.msg"));
        } else {
            dialog.mParent.m_barcodeEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }
}
