package app.base.core.common;

import android.view.View;

/**
 * Row taps of a RecyclerView, as delivered by RecyclerTouchListener.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
