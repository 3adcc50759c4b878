/*
 * Click handler for a telemetry row that opens LocationDialog, passing the event's location and
 * the row's text joined with extra details.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import data.remote.api.model.TelemetryEvent;

class LocationDetailsClickListener implements View.OnClickListener {
        final TelemetryActivity.TelemetryAdapter adapter;
        final TelemetryEvent locationItem;
        final TextView view;
        final String details;

        LocationDetailsClickListener(TelemetryActivity.TelemetryAdapter telemetryAdapter, TelemetryEvent locationItem, TextView view, String str) {
            this.adapter = telemetryAdapter;
            this.locationItem = locationItem;
            this.view = view;
            this.details = str;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(adapter.getContext(), LocationDialog.class);
            intent.putExtra("LocationStr", locationItem.getLocation());
            // this.view means the field, because the onClick parameter, also named view, shadows
            // it. For example, text Door and details Open give the extra Door\nOpen.
            intent.putExtra("DetailsStr", this.view.getText() + "\n" + this.details);
            adapter.getContext().startActivity(intent);
        }
    }
