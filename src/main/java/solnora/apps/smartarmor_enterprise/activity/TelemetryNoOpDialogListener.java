/*
 * Dialog button handler whose onClick does nothing. It can be used where a
 * DialogInterface.OnClickListener is required but no action is wanted, and it keeps the adapter
 * reference.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class TelemetryNoOpDialogListener implements DialogInterface.OnClickListener {
        final TelemetryActivity.TelemetryAdapter adapter;

        TelemetryNoOpDialogListener(TelemetryActivity.TelemetryAdapter telemetryAdapter) {
            this.adapter = telemetryAdapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
