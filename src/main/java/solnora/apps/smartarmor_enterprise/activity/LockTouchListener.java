/*
 * Touch handler for an icon in LockActivity's lock list. When the finger lifts, it builds a
 * tooltip with the row's label, anchored to the icon and coloured with R.color.primary. A touch
 * inside or outside the tooltip dismisses it.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ext.widget.tooltip.core.Tooltip;

class LockTouchListener implements View.OnTouchListener {

    final ImageView imageView;
    final LockActivity.LockListAdapter adapter;
    final String label;

    LockTouchListener(LockActivity.LockListAdapter adapter, ImageView imageView, String label) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On release, show the label in a tooltip anchored to the icon.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final Tooltip.Builder tooltipBuilder = new Tooltip.Builder(adapter.getContext());
            tooltipBuilder.anchorView(imageView);
            tooltipBuilder.backgroundColor(adapter.getContext().getResources().getColor(R.color.primary));
            tooltipBuilder.text(label);
            tooltipBuilder.dismissOnOutsideTouch(true);
            tooltipBuilder.dismissOnInsideTouch(true);
            tooltipBuilder.gravity(Gravity.START);
            tooltipBuilder.animated(true);
            tooltipBuilder.build().show();
        }
        // Returning true for every action, ACTION_DOWN included, is what lets ACTION_UP reach this
        // listener. It also consumes the gesture, so the view gets no click from these touches.
        return true;
    }

}
