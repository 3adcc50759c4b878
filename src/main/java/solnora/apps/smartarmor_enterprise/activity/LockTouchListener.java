package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the label as a tooltip next to the lock icon; the touch is always consumed.
 */
class LockTouchListener implements View.OnTouchListener {

    final ImageView imageView;
    final LockActivity.LockListAdapter lockHolder;
    final String label;

    LockTouchListener(LockActivity.LockListAdapter lockHolder, ImageView imageView, String label) {
        this.lockHolder = lockHolder;
        this.imageView = imageView;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On release, show the label in a tooltip anchored to the icon.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final e.a.a.a.p.a_2 tooltipBuilder = new e.a.a.a.p.a_2(lockHolder.context);
            tooltipBuilder.a(imageView);
            tooltipBuilder.a(lockHolder.activity.getResources().getColor(R.color.primary));
            tooltipBuilder.a(label);
            tooltipBuilder.b(true);
            tooltipBuilder.c(true);
            tooltipBuilder.b(Gravity.START);
            tooltipBuilder.d(true);
            tooltipBuilder.a().o();
        }
        // Returning true consumes every event, down and move included, so the view does not also
        // handle its own clicks.
        return true;
    }

}
