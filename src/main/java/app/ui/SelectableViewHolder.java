/*
 * Shows one FoundLockViewModel row whose background marks selection. bind reads the selected flag
 * that SelectableAdapter sets on the row view just before the call. It shades the container light
 * gray when selected and white otherwise, then fills the text views, tints the battery icon and
 * loads the icon through Picasso.
 */
package app.ui;

import solnora.apps.smartarmor_enterprise.R;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import data.lock.list.item.FoundLockViewModel;

public class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

    private FoundLockViewModel item;
    private TextView labelView;
    private TextView manufacturerView;
    private TextView detailView;
    private ImageView iconView;
    private TextView batteryText;
    private ImageView batteryIcon;
    private Context context;
    private ImageView calendarIcon;
    private RelativeLayout container;
    private View rootView;

    public SelectableViewHolder(Context context, View v) {
        super(v);
        this.rootView = v;
        this.context = context;
        labelView = v.findViewById(R.id.label);
        detailView = v.findViewById(R.id.detailedlabel);
        manufacturerView = v.findViewById(R.id.manufacview);
        iconView = v.findViewById(R.id.icon);
        batteryText = v.findViewById(R.id.batt_tv);
        batteryIcon = v.findViewById(R.id.batt_image);
        calendarIcon = v.findViewById(R.id.calendar_image);
        // INVISIBLE, unlike GONE, hides the calendar icon but keeps its space in the layout.
        calendarIcon.setVisibility(View.INVISIBLE);
        container = v.findViewById(R.id.relativeView);
    }

    public void bind(FoundLockViewModel model) {
        item = model;
        // Both colors are set explicitly, so a recycled row never keeps the shade from its
        // previous position.
        if (rootView.isSelected()) {
            container.setBackgroundColor(Color.LTGRAY);
        } else {
            container.setBackgroundColor(Color.WHITE);
        }

        this.labelView.setText(item.getNickname());
        this.detailView.setText(item.getSerialNumber());
        this.manufacturerView.setText(item.getManufacturer());
        this.batteryText.setText(item.getBatteryText());
        this.batteryIcon.setColorFilter(item.getBatteryColor());
        // A lock kind without an icon of its own (0) loads none, which clears the view.
        RequestCreator request = item.getIcon() == 0 ? Picasso.get().load((Uri) null) : Picasso.get().load(item.getIcon());
        // A width of 100 pixels with height 0 lets Picasso scale the height to keep the aspect
        // ratio.
        request.resize(100, 0);
        request.into(iconView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
