/*
 * Feeds a list of AccessViewModel entries into a RecyclerView. Each row inflates the layout
 * resource given at construction into a DeviceViewHolder, and binding hands the entry at that
 * position to the holder. The list is kept by reference, so changes to it show only after the
 * adapter's notify calls.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import data.lock.list.item.AccessViewModel;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    private final Context context;
    private final ArrayList<AccessViewModel> devices;
    private int layoutResId;

    public DeviceAdapter(Context context, int layoutResId, ArrayList<AccessViewModel> devices) {
        this.context = context;
        this.devices = devices;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        return new DeviceViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.bind(
                this.devices.get(position)
        );
    }
}
