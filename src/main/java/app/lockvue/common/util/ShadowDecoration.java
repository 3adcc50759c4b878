/*
 * Paints one drawable as a shadow strip under each visible row, spanning the RecyclerView's width
 * inside its left and right padding, before the rows themselves are drawn.
 */
package app.lockvue.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** Draws the given drawable as a shadow under every row. */
public class ShadowDecoration extends RecyclerView.ItemDecoration {

    private final Drawable shadow;

    public ShadowDecoration(Context context, int drawableId) {
        shadow = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. It takes no layout space of its own, so it shows only where a
            // margin or gap leaves room.
            int top = child.getBottom() + params.bottomMargin;
            shadow.setBounds(left, top, right, top + shadow.getIntrinsicHeight());
            shadow.draw(c);
        }
    }
}
