/*
 * Click handler for a telemetry row that opens LocationDialog with the event's location and the
 * row's text followed by extra details.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import data.remote.api.model.TelemetryEvent;

class LocationInfoClickListener implements View.OnClickListener {
        final TelemetryActivity.TelemetryAdapter adapter;
        final TelemetryEvent locationItem;
        final TextView view;
        final String details;

        LocationInfoClickListener(TelemetryActivity.TelemetryAdapter telemetryAdapter, TelemetryEvent locationInfo, TextView textView, String str) {
            this.adapter = telemetryAdapter;
            this.locationItem = locationInfo;
            this.view = textView;
            this.details = str;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(adapter.getContext(), LocationDialog.class);
            intent.putExtra("LocationStr", locationItem.getLocation());
            // Text and details are joined by a newline, so 12:00 and Gate A give 12:00\nGate A.
            // The TextView's text is read at click time, not when the listener is built.
            intent.putExtra("DetailsStr", this.view.getText() + "\n" + this.details);
            adapter.getContext().startActivity(intent);
        }
    }
