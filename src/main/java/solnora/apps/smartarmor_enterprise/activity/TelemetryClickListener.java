/*
 * Click handler that opens the adapter's detail dialog with a telemetry row's current text, a
 * newline and the stored details. For example, Speed and 40 km/h give Speed\n40 km/h.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.TextView;

class TelemetryClickListener implements View.OnClickListener {
        final TelemetryActivity.TelemetryAdapter adapter;
        final TextView view;
        final String details;

        TelemetryClickListener(TelemetryActivity.TelemetryAdapter telemetryAdapter, TextView textView, String str) {
            this.adapter = telemetryAdapter;
            this.view = textView;
            this.details = str;
        }

        @Override
        public void onClick(View v) {
            String str = this.view.getText() + "\n" + this.details;
            adapter.showDetailDialog(str);
        }
    }
