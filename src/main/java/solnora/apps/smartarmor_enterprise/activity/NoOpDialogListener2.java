package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing; the dialog closes on its own.
 */
class NoOpDialogListener2 implements DialogInterface.OnClickListener {
        final TelemetryActivity.TelemetryAdapter activity;

        NoOpDialogListener2(TelemetryActivity.TelemetryAdapter telemetryAdapter) {
            this.activity = telemetryAdapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
