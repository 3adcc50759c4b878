/*
 * Click handler for a view in LocationDialog that closes the dialog by calling its finish method.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class LocationDialogCloseListener implements View.OnClickListener {
    final LocationDialog dialog;

    LocationDialogCloseListener(LocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finish();
    }
}
