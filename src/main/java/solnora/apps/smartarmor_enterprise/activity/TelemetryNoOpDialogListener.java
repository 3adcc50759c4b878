package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing; the dialog closes on its own.
 */
class TelemetryNoOpDialogListener implements DialogInterface.OnClickListener {
        final TelemetryActivity.TelemetryAdapter activity;

        TelemetryNoOpDialogListener(TelemetryActivity.TelemetryAdapter telemetryAdapter) {
            this.activity = telemetryAdapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
