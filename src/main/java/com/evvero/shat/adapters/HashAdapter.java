/*
 * Shows a fixed set of hashtag ids from Tag.getDisplay as icon buttons. A tap passes the tapped id
 * to an optional OnItemClickListener, which is set through the chainable setItemClickListener. The
 * list is filled once in the constructor.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvero.shat.R;
import com.evvero.shat.model.Tag;

import java.util.ArrayList;

public class HashAdapter extends RecyclerView.Adapter<HashAdapter.ViewHolder> {

	private Context context;
	private ArrayList<Integer> list;
	private OnItemClickListener listener;

	public HashAdapter(Context context) {
		this.context = context;
		// Taken once from Tag.getDisplay; no method here adds to or removes from it.
		this.list = Tag.getDisplay();
	}

	@Override
	public HashAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the item the parent's layout params
		// without attaching it twice.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash, parent, false));
	}

	@Override
	public void onBindViewHolder(HashAdapter.ViewHolder holder, final int position) {

		holder.button.setImageDrawable(Tag.getTagIcon(context, list.get(position)));
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reports the tag id at the position captured when the row was bound; taps are
					// ignored while no listener is set.
					listener.onClick(list.get(position));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageButton button;

		public ViewHolder(View view) {
			super(view);
			this.button = (ImageButton) view.findViewById(R.id.hash_button);
		}
	}

	public interface OnItemClickListener {
		void onClick(int hashtag);
	}

	/**
	 * Returns the adapter so the call can be chained onto construction.
	 */
	public HashAdapter setItemClickListener (OnItemClickListener listener) {
		this.listener = listener;
		return this;
	}

}
