package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import data.remote.api.model.TelemetryEvent;

/**
 * Opens the location dialog with the location and the row text followed by the extra details.
 */
class LocationDetailsClickListener implements View.OnClickListener {
        final TelemetryActivity.TelemetryAdapter activity;
        final TelemetryEvent locationItem;
        final TextView view;
        final String details;

        LocationDetailsClickListener(TelemetryActivity.TelemetryAdapter telemetryAdapter, TelemetryEvent locationItem, TextView view, String str) {
            this.activity = telemetryAdapter;
            this.locationItem = locationItem;
            this.view = view;
            this.details = str;
        }

        @Override
        public void onClick(View view) {
            // The owning activity is reached through the adapter, which is the context of the
            // launch.
            Intent intent2 = new Intent(activity.getContext(), LocationDialog.class);
            intent2.putExtra("LocationStr", locationItem.getLocation());
            intent2.putExtra("DetailsStr", this.view.getText() + "\n" + this.details);
            activity.getContext().startActivity(intent2);
        }
    }
