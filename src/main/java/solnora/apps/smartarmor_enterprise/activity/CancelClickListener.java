/*
 * Cancel handler for the logout confirmation dialog; it does nothing, because the dialog closes
 * itself after any button click.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final TelemetryActivity activity;

    CancelClickListener(TelemetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
