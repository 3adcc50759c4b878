/*
 * Lists FoundLockViewModel entries with one selectable row. The selected index lives in the shared
 * AppConfig instance, not in the adapter. Binding marks a row's itemView selected when its
 * position matches that index. setSelectedPosition stores a new index and redraws all rows, so
 * both the old and the new selection refresh.
 */
package app.ui;

import app.base.core.config.AppConfig;
import data.lock.list.item.FoundLockViewModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SelectableAdapter extends RecyclerView.Adapter<SelectableViewHolder> {

    private final Context context;
    private final ArrayList<FoundLockViewModel> items;
    private int layoutResId;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SelectableAdapter(Context context, int layoutResId, ArrayList<FoundLockViewModel> items) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, 	int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent,
                false);
        return new SelectableViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        FoundLockViewModel model = items.get(position);
        int selectedPosition = AppConfig.getInstance().getSelectedPosition();
        // Both branches are needed because holders are recycled: a reused view must lose a
        // selection it had for an earlier position.
        if (selectedPosition == position) {
            holder.itemView.setSelected(true) ;
        } else {
            holder.itemView.setSelected(false) ;
        }

        // bind must run after setSelected, because the holder picks its background from the
        // itemView's selected state.
        holder.bind(
                model
        );
    }

    /** Marks the row at the position as the selected one and redraws the list. */
    public void setSelectedPosition(int position) {
        AppConfig.getInstance().setSelectedPosition(position);
        notifyDataSetChanged();
    }
}
