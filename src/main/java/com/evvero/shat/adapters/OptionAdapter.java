/*
 * Shows option items as fading rows with icon and label and reports taps by position. The items
 * list is held by reference and can be swapped out whole with refreshList, which rebinds every
 * row. The listener is looked up when the tap happens rather than at bind time, so it can be set
 * before or after rows are bound.
 */
package com.evvero.shat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.options.OptionItem;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

    private static final int FADE_DURATION = 500; //FADE_DURATION in milliseconds
    private ArrayList<OptionItem> list;
    private OnItemClickListener listener;

    public OptionAdapter(ArrayList<OptionItem> items) {
        list = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_options, parent, false));
    }

    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    public void refreshList(ArrayList<OptionItem> list) {
        // Replaces the reference rather than copying it, so later changes to the passed list
        // appear on the next bind.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.icon.setImageDrawable(list.get(position).icon);
        holder.label.setText(list.get(position).label);
        // The fade restarts on every bind, so refreshList makes every visible row fade in again.
        setFadeAnimation(holder.itemView);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set is simply ignored; the position passed on is
                // the one captured when the row was bound.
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
    public OptionAdapter setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public LinearLayout container;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            label = (TextView) v.findViewById(R.id.label);
            container = (LinearLayout) v.findViewById(R.id.option_container);
        }
    }

    /**
     * Receives the adapter position of the tapped option.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
