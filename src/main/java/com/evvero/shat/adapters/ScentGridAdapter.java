/*
 * Shows a grid of scent buttons, one per list entry, and reports which one was tapped. Only the
 * list's size is used: the Integer values are never read, and each button's image comes from its
 * position.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvero.shat.R;
import com.evvero.shat.model.Scent;

import java.util.ArrayList;

public class ScentGridAdapter extends RecyclerView.Adapter<ScentGridAdapter.ViewHolder> {

    private ArrayList<Integer> list;
    private OnScentClickListener listener;
    private Context context;

    public ScentGridAdapter(Context context, ArrayList<Integer> gridlist) {
        this.context = context;
        this.list = gridlist;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scent, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        // Scent drawables are looked up one-based: position 0 shows Scent.getDrawable(1), position
        // 4 shows Scent.getDrawable(5).
        holder.scent.setImageDrawable(ContextCompat.getDrawable(context, Scent.getDrawable(i + 1)));
        holder.scent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the zero-based position, not the one-based number used for the
                // image, and taps before a listener is set are ignored.
                if (listener != null)
                    listener.onClick(i);
            }
        });
    }

    public ScentGridAdapter setListener(OnScentClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnScentClickListener {
        void onClick(int i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageButton scent;

        public ViewHolder(View v) {
            super(v);
            scent = (ImageButton) v.findViewById(R.id.scent_button);
        }
    }
}
