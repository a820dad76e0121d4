/*
 * Shows previewers as titled rows and keeps one selection among them, marked by a success icon. A
 * tap reports the row's id to the listener and then moves the selection flag onto every previewer
 * with that id, clearing it on all others. The whole list is then rebound so the icons follow the
 * flags.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.options.Previewer;

import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {

    private ArrayList<Previewer> list;
    private OnItemSelectListener listener;
    private Context context;

    public PreviewAdapter(Context context, ArrayList<Previewer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_previewer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(list.get(position).title);
        // The selection comes only from each previewer's isSelected flag, so whatever flags the
        // list arrives with are shown as is.
        if (list.get(position).isSelected) {
            holder.success.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success));
            holder.success.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not a row is selected.
            holder.success.setVisibility(View.INVISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flags change, so during the callback the list still
                // holds the previous selection.
                if (listener != null)
                    listener.onClick(list.get(position).id);
                for (Previewer previewer : list) {
                    // Matching is by id, not by object: if two previewers share an id, both end up
                    // selected.
                    if (previewer.id == list.get(position).id) {
                        previewer.isSelected = true;
                        continue;
                    }
                    previewer.isSelected = false;
                }
                // Rebinding every row is what makes the previously selected row lose its icon.
                notifyDataSetChanged();
            }
        });
    }

    public PreviewAdapter setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemSelectListener {
        void onClick(int id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView success;
        public TextView title;
        public RelativeLayout container;

        public ViewHolder(View v) {
            super(v);
            success = (ImageView) v.findViewById(R.id.purchased);
            title = (TextView) v.findViewById(R.id.preview_title);
            container = (RelativeLayout) v.findViewById(R.id.previewer_container);
        }
    }
}
