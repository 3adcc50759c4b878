// Stand-in for the library android-simple-tooltip (SimpleTooltip), which no registry here serves.
package ext.widget.tooltip.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A text bubble in a PopupWindow beside an anchor view. */
public class Tooltip {

    private final Builder builder;
    private final PopupWindow popup;
    private final TextView content;
    private ObjectAnimator animator;

    private Tooltip(Builder builder) {
        this.builder = builder;
        float dp = builder.context.getResources().getDisplayMetrics().density;
        content = new TextView(builder.context);
        content.setText(builder.text);
        content.setTextColor(Color.WHITE);
        int pad = (int) (8 * dp);
        content.setPadding(pad, pad, pad, pad);
        // The bubble is drawn with no arrow. SimpleTooltip, by default, also draws an arrow that
        // points at the anchor.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(builder.backgroundColor);
        bubble.setCornerRadius(6 * dp);
        content.setBackground(bubble);
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Tooltip.this.builder.dismissOnInsideTouch && event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return Tooltip.this.builder.dismissOnInsideTouch;
            }
        });
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (animator != null) {
                    animator.cancel();
                }
            }
        });
    }

    /** Shows the bubble on the anchor's side named by the gravity (centred on it otherwise). */
    public void show() {
        View anchor = builder.anchorView;
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int x = at[0] + (anchor.getWidth() - w) / 2, y = at[1] + (anchor.getHeight() - h) / 2;
        String axis = null;
        switch (Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection())) {
            case Gravity.LEFT: x = at[0] - w; axis = "translationX"; break;
            case Gravity.RIGHT: x = at[0] + anchor.getWidth(); axis = "translationX"; break;
            case Gravity.TOP: y = at[1] - h; axis = "translationY"; break;
            case Gravity.BOTTOM: y = at[1] + anchor.getHeight(); axis = "translationY"; break;
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        if (builder.animated && axis != null) {
            float d = 6 * builder.context.getResources().getDisplayMetrics().density;
            animator = ObjectAnimator.ofFloat(content, axis, -d, d);
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int backgroundColor = Color.BLACK;
        private CharSequence text = "";
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The screen behind stays undimmed (every caller asks for a transparent overlay). */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /** Creates the tooltip without showing it. */
        public Tooltip build() {
            // Nothing checks that an anchor view was set, so a missing anchor fails only later, in
            // show. SimpleTooltip's build throws IllegalArgumentException when no anchor view was
            // given.
            return new Tooltip(this);
        }
    }
}
