/*
 * Binds saved Card records from a Realm result set to folding-cell rows. The card name appears
 * twice, in the folded title and in the expanded content. A description is built from the job
 * title and organization. A circular profile image uses the card's avatar as its placeholder. A
 * nested horizontal list shows the card's socials through SocialCommonAdapter. Each ViewHolder
 * sets up its own fold animation and click handling when it is created, and every bind reads the
 * card again from the results by position.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.model.Profile;
import com.evvero.shat.realm.Card;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ramotion.foldingcell.FoldingCell;

import io.realm.RealmResults;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {

	private Context context;
	/**
	 * Query results; the item count and each bind read from them by position.
	 */
	private RealmResults<Card> cards;

	public BookAdapter(Context context, RealmResults<Card> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getItemCount() {
		return cards.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, null);
		ViewHolder holder = new ViewHolder(layoutView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		// Clips the profile image to a circle. A new hierarchy is built on each bind so that the
		// placeholder matches this card's avatar.
		RoundingParams roundingParams = RoundingParams.asCircle();
		roundingParams.setRoundAsCircle(true);
		GenericDraweeHierarchyBuilder builder =
				new GenericDraweeHierarchyBuilder(context.getResources());

		GenericDraweeHierarchy hierarchy = builder
				.setRoundingParams(roundingParams)
				.setFadeDuration(300)
				.setPlaceholderImage(Profile.getDrawable(context, cards.get(position).realmGet$avatar()))
				.build();

		// Replaces the recycled holder's previous hierarchy, so the last card's placeholder does
		// not carry over.
		holder.draweeView.setHierarchy(hierarchy);
		holder.title_name.setText(cards.get(position).realmGet$name());
		holder.content_name.setText(cards.get(position).realmGet$name());
		// Job title and organization go on two lines when both exist, alone when only one does.
		// When both are null, the description is cleared.
		if (cards.get(position).realmGet$jobTitle() != null) {
			if (cards.get(position).realmGet$organization() != null) {
				holder.content_descript.setText(cards.get(position).realmGet$jobTitle() + "\n" + cards.get(position).realmGet$organization());
			} else {
				holder.content_descript.setText(cards.get(position).realmGet$jobTitle());
			}
		} else if (cards.get(position).realmGet$organization() != null) {
			holder.content_descript.setText(cards.get(position).realmGet$organization());
		} else {
			holder.content_descript.setText(null);
		}
		// A profile picture is requested only when the card has a URI.
		if (cards.get(position).realmGet$profilePictureUri() != null) {
			holder.draweeView.setImageURI(cards.get(position).realmGet$profilePictureUri());
		}
		// A new SocialCommonAdapter is created on each bind and fed the list that adaptSocials
		// returns for this card.
		holder.social.setAdapter(new SocialCommonAdapter(context, cards.get(position).adaptSocials()));
	}

	/**
	 * Inner, non-static class, so it reads the adapter's context while setting up the cell and the
	 * layout manager.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public FoldingCell cell;
		public TextView title_name;
		public TextView content_name;
		public TextView content_descript;
		public RecyclerView social;


		public SimpleDraweeView draweeView;
		public ImageButton button_show;
		public ImageButton button_hide;

		public ViewHolder(View view) {
			super(view);
			this.cell = (FoldingCell) view.findViewById(R.id.folding_cell);
			// Configures the fold with a 1000 ms animation, colorCloud as the back-side colour and
			// no extra flips.
			cell.initialize(1000, ContextCompat.getColor(context, R.color.colorCloud), 0);
			this.button_show = (ImageButton) view.findViewById(R.id.card_more);
			this.title_name = (TextView) view.findViewById(R.id.card_title_view);
			this.button_hide = (ImageButton) view.findViewById(R.id.card_hide);
			this.content_name = (TextView) view.findViewById(R.id.card_content_title);
			this.content_descript = (TextView) view.findViewById(R.id.card_content_sub);
			this.social = (RecyclerView) view.findViewById(R.id.recycler_social);
			this.draweeView = (SimpleDraweeView) view.findViewById(R.id.card_drawee);

			// A fixed size lets the nested list skip re-measuring itself when its contents change.
			social.setHasFixedSize(true);
			// A grid with one span laid out horizontally puts all social entries on a single
			// scrolling row.
			social.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));

			// The show button, the hide button and the cell itself all call toggle(false). Any of
			// them switches between folded and unfolded with animation, because false means the
			// animation is not skipped.
			button_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cell.toggle(false);
				}
			});
			button_hide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cell.toggle(false);
				}
			});
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cell.toggle(false);
				}
			});
		}
	}

}
