/*
 * Shows one AccessViewModel row and answers touches with tooltips. The constructor looks up the
 * row's views once, and bind fills them from the model and loads the icon through Picasso. onTouch
 * reads that same stored model, so a touch uses whichever entry was bound last. Lifting a finger
 * on the calendar icon shows the entry's permission info; lifting anywhere else on the row shows a
 * fixed hint about unlocking.
 */
package app.ui;

import solnora.apps.smartarmor_enterprise.R;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import data.lock.list.item.AccessViewModel;

import ext.widget.tooltip.core.Tooltip;

public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

    private AccessViewModel device;
    private TextView labelView;
    private TextView manufacturerView;
    private TextView detailView;
    private ImageView iconView;
    private TextView batteryText;
     private ImageView batteryIcon;
    private Context context;
    private ImageView calendarIcon;

    public DeviceViewHolder(Context context, View v) {
        super(v);
        this.context = context;
        labelView = v.findViewById(R.id.label);
        detailView = v.findViewById(R.id.detailedlabel);
        manufacturerView = v.findViewById(R.id.manufacview);
        iconView = v.findViewById(R.id.icon);
        batteryText = v.findViewById(R.id.batt_tv);
        batteryIcon = v.findViewById(R.id.batt_image);
        calendarIcon = v.findViewById(R.id.calendar_image);
        // The calendar icon and the whole row share this listener, and onTouch tells them apart by
        // the view passed in.
        calendarIcon.setClickable(true);
        calendarIcon.setOnTouchListener(this);
        itemView.setOnTouchListener(this);
    }

    public void bind(AccessViewModel device) {
        this.device = device;
        this.labelView.setText(this.device.getNickname());
        this.detailView.setText(this.device.getSerialNumber());
        this.manufacturerView.setText(this.device.getManufacturer());
        this.batteryText.setText(this.device.getBatteryText());
        this.batteryIcon.setColorFilter(this.device.getBatteryColor());
        RequestCreator request = Picasso.get().load(device.getIcon());
        // A width of 200 pixels with height 0 makes Picasso scale the height to keep the aspect
        // ratio.
        request.resize(200, 0);
        request.into(iconView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger-up action shows a tooltip; down and move events are consumed with no
        // effect.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == calendarIcon) {
                Tooltip.Builder builder = new Tooltip.Builder(context);
                builder.anchorView(calendarIcon);
                builder.backgroundColor(context.getResources().getColor(R.color.primary));
                builder.text(device.getPermissionInfo());
                builder.dismissOnOutsideTouch(true);
                builder.dismissOnInsideTouch(true);
                builder.gravity(Gravity.START);
                builder.animated(true);
                Tooltip tooltip = builder.build();
                tooltip.show();
            } else {
                Tooltip.Builder builder = new Tooltip.Builder(context);
                builder.anchorView(itemView);
                builder.backgroundColor(context.getResources().getColor(R.color.primary));
                builder.text("Go to 'Find & Unlock' tab to unlock");
                builder.dismissOnOutsideTouch(true);
                builder.dismissOnInsideTouch(true);
                builder.gravity(Gravity.BOTTOM);
                builder.animated(true);
                Tooltip tooltip = builder.build();
                tooltip.show();
            }

        }
        // Returning true consumes every event, so the touched view's own onTouchEvent, and with it
        // click handling, never runs.
        return true;
    }
}
