/*
 * Shows a list of avatar ids as images in a RecyclerView and acts as a one-shot picker. Callers
 * fill it one id at a time with addAvatar. Tapping an image passes its id to the optional
 * ItemSelectListener and then empties the list. Every add or clear redraws the whole list, and
 * each bound row fades in.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.evvero.shat.R;
import com.evvero.shat.model.Profile;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

	/**
	 * Length in milliseconds of the alpha fade that runs on a row each time it is bound.
	 */
	private static final int FADE_DURATION = 500;

	private Context context;
	/**
	 * Avatar ids in display order; addAvatar appends to it, and clearAll empties it, which also
	 * happens after any selection.
	 */
	private List<Integer> items;
	/**
	 * May be null; the click handler checks it before calling.
	 */
	private ItemSelectListener listener;

	public interface ItemSelectListener {
		void onSelect (int avatar);
	}

	public AvatarAdapter(Context context, ItemSelectListener listener) {
		this.context = context;
		this.items = new ArrayList<>();
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, null);
		ViewHolder holder = new ViewHolder(layoutView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		GenericDraweeHierarchyBuilder builder =
				new GenericDraweeHierarchyBuilder(context.getResources());

		GenericDraweeHierarchy hierarchy = builder
				.setFadeDuration(300)
				.setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.boy))
				.build();

		// Turns the stored avatar id into a drawable through Profile on every bind.
		holder.avatar.setImageDrawable(Profile.getDrawable(context, items.get(position)));

		// The position captured at bind time picks the id that is reported; clearAll then empties
		// the list, so one tap ends the selection until new avatars are added.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSelect(items.get(position));
				}
				clearAll();
			}
		});
		// Runs on every bind, so rows fade in again when scrolled back into view or after any
		// notifyDataSetChanged.
		setFadeAnimation(holder.itemView);
	}

	public void addAvatar(int avatar) {
		items.add(avatar);
		// A full refresh, so every visible row rebinds and replays its fade.
		notifyDataSetChanged();
	}

	public void clearAll() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView avatar;

		public ViewHolder(View view) {
			super(view);
			this.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
		}

	}

	/**
	 * Animates alpha from 0 (transparent) to 1 (opaque) over FADE_DURATION, which is 500 ms.
	 */
	private void setFadeAnimation(View view) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(FADE_DURATION);
		view.startAnimation(anim);
	}

}
