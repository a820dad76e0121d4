/*
 * Binds a list of SettingItem rows to item_setting views, each with a title and, for rows whose
 * isNotUsed is false, a switch. Toggling a switch writes isEnabled back into the shared list
 * before calling the listener's onToggle, and tapping anywhere on a row calls onClick. The
 * listener is optional and may be set after construction through the chaining setter.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.options.SettingItem;

import java.util.ArrayList;

/**
 * Shows setting rows. Only rows that are settings (isNotUsed false) show a switch.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    /**
     * Held by reference: toggles change the caller's own SettingItem objects, and getItemCount
     * follows whatever the caller adds to or removes from this list.
     */
    private ArrayList<SettingItem> list;
    private OnSettingItemClickListener listener;

    public SettingAdapter(Context context, ArrayList<SettingItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(list.get(position).title);
        // The old listener is removed first, so setting the bound state does not count as a
        // toggle.
        holder.toggle.setOnCheckedChangeListener(null);
        // Rows with isNotUsed get no switch listener, and the one cleared above stays cleared, so
        // a recycled holder cannot report toggles for them.
        if (list.get(position).isNotUsed) {
            holder.toggle.setVisibility(View.GONE);
        } else {
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setChecked(list.get(position).isEnabled);
            // The listener keeps the position it was bound with and uses it for both the list
            // write and onToggle.
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    list.get(position).isEnabled = isChecked;
                    if (listener != null)
                        listener.onToggle(position, isChecked);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SettingAdapter setOnSettingItemClickListener(OnSettingItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Switch toggle;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.setting_title);
            toggle = (Switch) v.findViewById(R.id.setting_switch);
        }
    }

    public interface OnSettingItemClickListener {
        void onClick(int position);

        void onToggle(int position, boolean isEnabled);
    }
}
