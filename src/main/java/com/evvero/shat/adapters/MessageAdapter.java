/*
 * Renders a chat list. Each Message picks one of two row layouts through isOwn and one of five
 * content modes through its type: shared image, shared card, link, scent or plain text. Messages
 * enter through addMessage only when active. inactivateMessage only flips the flag on a stored
 * message. contains scans newest-first for a raw incoming string from the same character. On each
 * bind, one of the holder's init* methods first resets which sub-views are visible, and the bind
 * then fills the chosen views. Image taps open a full-screen dialog, and a save button hands
 * received image data to the SaveListener once.
 */
package com.evvero.shat.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.model.Message;
import com.evvero.shat.model.Profile;
import com.evvero.shat.model.Scent;
import com.evvero.shat.model.Tag;
import com.evvero.shat.utils.ImageConverter;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

	/**
	 * Fade-in length in milliseconds for every bound row.
	 */
	private static final int FADE_DURATION = 500;

	private Context context;
	/**
	 * Holds only messages that were active when they were added, in display order.
	 */
	private List<Message> messages;
	/**
	 * Optional; the save click checks it for null before calling.
	 */
	private SaveListener listener;

	public interface SaveListener {
		void onClick(String message);
	}

	public MessageAdapter(Context context) {
		this.context = context;
		this.messages = new ArrayList<>();
	}

	@Override
	public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		// viewType comes from getItemViewType. OTHERS selects the opponent layout, and any other
		// value, including OWN, gets the own layout.
		if (viewType == Message.Property.OTHERS) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_message_opponent, parent, false);
			holder = new ViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_message_own, parent, false);
			holder = new ViewHolder(view);
		}
		return holder;
	}

	public void addMessage(Message message) {
		// Inactive messages are dropped without notice; each accepted one triggers a full refresh.
		if (message.isActive) {
			messages.add(message);
			notifyDataSetChanged();
		}
	}

	public boolean contains(String incoming) {
		// Walks from newest to oldest and compares the unparsed text only after isSameCharacter
		// matches the incoming string. With an empty list it returns false at once.
		for (int i = messages.size() - 1; i >= 0 ; i--) {
			if (messages.get(i).character.isSameCharacter(incoming)) {
				if (messages.get(i).getUnparsed().equals(incoming)) {
					return true;
				}
			}
		}
		return false;
	}

	private void setFadeAnimation(View view) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(FADE_DURATION);
		view.startAnimation(anim);
	}

	/**
	 * Marks the given message as inactive if it is in the list.
	 */
	public void inactivateMessage(Message message) {
		// Matching uses Message equality through contains and indexOf. Only the flag changes: the
		// message stays in the list and no refresh is requested.
		if (messages.contains(message)) {
			messages.get(messages.indexOf(message)).isActive = false;
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		/**
		 * Setting user avatar
		 */
		holder.icon.setImageDrawable(Profile.getDrawable(context, messages.get(position).character.avatar));

		/**
		 * A message shows either its channel or its hashtag; the channel takes precedence
		 */
		if (messages.get(position).channel != null && !messages.get(position).channel.equals(Message.CHANNEL_DEFAULT)) {
			holder.hash_container.setVisibility(View.VISIBLE);
			holder.channel.setText(messages.get(position).channel);
			holder.channel.setVisibility(View.VISIBLE);
			holder.tag.setImageDrawable(null);
		} else if (messages.get(position).hashtag != Tag.NONE) {
			holder.hash_container.setVisibility(View.VISIBLE);
			holder.tag.setImageDrawable(Tag.getTagIcon(context, messages.get(position).hashtag));
			holder.channel.setVisibility(View.GONE);
		} else {
			holder.hash_container.setVisibility(View.GONE);
		}


		// Each branch calls an init* method first, because a recycled holder may still show the
		// views of a different message type.
		if (messages.get(position).type == Message.Type.TYPE_SHARE_IMAGE) {

			holder.initPicture();
			// For image shares, the message field holds the picture as a string; ImageConverter
			// decodes it to a Bitmap here and again for the full-screen view.
			holder.preview.setImageBitmap(ImageConverter.StringToBitMap(messages.get(position).message));

			holder.preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageFullScreen(messages.get(position).message);
				}
			});
			// Save appears only for images received from others that are not yet saved.
			// initPicture has already hidden it, so own or saved images keep it hidden.
			if (!messages.get(position).isSaved && !messages.get(position).isOwn) {
				holder.save.setVisibility(View.VISIBLE);
				holder.save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks the message saved before calling the listener, so a later rebind
						// of this row does not show the button again; the listener receives the
						// encoded image string.
						messages.get(position).isSaved = true;
						holder.save.setVisibility(View.GONE);
						if (listener != null) {
							listener.onClick(messages.get(position).message);
						}
					}
				});
			}
		} else if (messages.get(position).type == Message.Type.TYPE_SHARE_CARD) {

			holder.initCard();
			holder.card_name.setText(messages.get(position).card.realmGet$name());
			// With no organization, that line is hidden and the name stands alone.
			if (messages.get(position).card.realmGet$organization() != null) {
				holder.card_organization.setText(messages.get(position).card.realmGet$organization());
				holder.card_organization.setVisibility(View.VISIBLE);
			} else {
				holder.card_organization.setVisibility(View.GONE);
			}
			// The holder's shared card_hierarchy gets this card's avatar as its placeholder and is
			// then reattached to the image view.
			holder.card_hierarchy.setPlaceholderImage(
					Profile.getDrawable(context, messages.get(position).card.realmGet$avatar()));
			holder.card_profile_picture.setHierarchy(holder.card_hierarchy);

			if (messages.get(position).card.realmGet$profilePictureUri() != null) {
				holder.card_profile_picture.setImageURI(messages.get(position).card.realmGet$profilePictureUri());
			} else {
				// A null URI clears any picture left from an earlier binding, so the placeholder
				// shows.
				holder.card_profile_picture.setImageURI((String) null);
			}

		} else if (messages.get(position).type == Message.Type.TYPE_SHARE_LINK) {

			holder.initLink();
			SpannableString content = new SpannableString(messages.get(position).message);
			// Underlines the whole text. A click opens the message text as a URI with ACTION_VIEW;
			// if no app can open it, the tap does nothing.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			holder.message.setText(content);
			holder.message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(messages.get(position).message));
					// CATEGORY_BROWSABLE limits matching to activities that accept browsable
					// intents.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
					}
				}
			});

		} else if (messages.get(position).type == Message.Type.TYPE_SCENT) {

			holder.initScent();

			// Context.getColorStateList exists from API 23, so own scents on older devices keep
			// the layout's colours.
			if (messages.get(position).isOwn && Build.VERSION.SDK_INT >= 23) {
				holder.scent_image.setImageTintList(context.getColorStateList(R.color.colorCloud));
				holder.scent_content.setTextColor(ContextCompat.getColor(context, R.color.colorCloud));
			}

			// The scent type is shifted by one before the lookup; for example, type 0 asks
			// Scent.getDrawable for 1.
			holder.scent_image.setImageDrawable(
					ContextCompat.getDrawable(context, Scent.getDrawable(messages.get(position).getScentType() + 1)));

		} else {

			// Any type not matched above is shown as plain text.
			holder.initMessage();
			holder.message.setText(messages.get(position).message);

		}
		// The sender name and the fade apply to every message type.
		holder.name.setText(messages.get(position).character.name);
		setFadeAnimation(holder.itemView);
	}

	/**
	 * Returns the adapter so the call can be chained.
	 */
	public MessageAdapter setSaveListener(SaveListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Maps ownership to the Property constants that onCreateViewHolder uses to choose the
		// layout.
		return messages.get(position).isOwn ? Message.Property.OWN : Message.Property.OTHERS;
	}

	/**
	 * Each call builds a new untitled dialog in the AppTheme style and decodes the image string
	 * again. The close button dismisses the dialog.
	 */
	public void showImageFullScreen(String data) {
		final Dialog dialog = new Dialog(context, R.style.AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image_preview);
		SimpleDraweeView image = (SimpleDraweeView) dialog.findViewById(R.id.previewer);
		image.setImageBitmap(ImageConverter.StringToBitMap(data));
		dialog.findViewById(R.id.prompt_select_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * One holder class serves both layouts; the init* methods decide which content views are
	 * visible for each message type.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public TextView channel;
		public TextView message;
		public SimpleDraweeView icon;
		public ImageButton tag;
		public View avatar_emitter_top;
		public View avatar_emitter_bottom;

		public ImageView tag_background;
		public RelativeLayout bubble_background;
		public RelativeLayout hash_container;
		public RelativeLayout card_container;
		public RelativeLayout scent_container;

		public ImageView scent_image;
		public TextView scent_content;

		public SimpleDraweeView preview;
		public ImageButton save;

		public TextView card_name;
		public TextView card_organization;
		public SimpleDraweeView card_profile_picture;
		public GenericDraweeHierarchy card_hierarchy;

		public ViewHolder(View view) {
			super(view);
			this.name = (TextView) view.findViewById(R.id.message_title);
			this.message = (TextView) view.findViewById(R.id.message_content);
			this.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			this.tag = (ImageButton) view.findViewById(R.id.tag_icon);
			this.channel = (TextView) view.findViewById(R.id.channel);
			this.avatar_emitter_top = view.findViewById(R.id.avatar_top_emitter);
			this.avatar_emitter_bottom = view.findViewById(R.id.avatar_bottom_emitter);
			this.tag_background = (ImageView) view.findViewById(R.id.title_tag);
			this.bubble_background = (RelativeLayout) view.findViewById(R.id.message_layout_container);

			this.hash_container = (RelativeLayout) view.findViewById(R.id.hash_container);
			this.card_container = (RelativeLayout) view.findViewById(R.id.received_card);
			this.scent_container = (RelativeLayout) view.findViewById(R.id.scent_container);

			this.scent_image = (ImageView) view.findViewById(R.id.scent_img);
			this.scent_content = (TextView) view.findViewById(R.id.scent_content);
			this.preview = (SimpleDraweeView) view.findViewById(R.id.preview_image);
			this.save = (ImageButton) view.findViewById(R.id.save_button);

			this.card_name = (TextView) view.findViewById(R.id.card_name);
			this.card_organization = (TextView) view.findViewById(R.id.card_organization);


			// The avatar hierarchy is built once per holder, with the boy drawable as placeholder
			// and a 300 ms fade; each bind only swaps the drawable.
			GenericDraweeHierarchyBuilder builder =
					new GenericDraweeHierarchyBuilder(context.getResources());

			GenericDraweeHierarchy hierarchy = builder
					.setFadeDuration(300)
					.setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.boy))
					.build();
			icon.setHierarchy(hierarchy);

			this.card_profile_picture = (SimpleDraweeView) view.findViewById(R.id.card_profile_picture);

			GenericDraweeHierarchyBuilder card_builder =
					new GenericDraweeHierarchyBuilder(context.getResources());

			// Built without a placeholder; onBindViewHolder sets one per card before attaching it.
			card_hierarchy = card_builder
					.setFadeDuration(300).build();
		}

		/**
		 * Sets the same visibility as initLink; the two differ only in what the bind writes into
		 * message.
		 */
		public void initMessage() {
			card_container.setVisibility(View.GONE);
			scent_container.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
		}

		public void initLink() {
			card_container.setVisibility(View.GONE);
			scent_container.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
		}
		/**
		 * Leaves save hidden; the bind reveals it only for unsaved images from others.
		 */
		public void initPicture() {
			card_container.setVisibility(View.GONE);
			scent_container.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
			preview.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
		}
		public void initScent() {
			card_container.setVisibility(View.GONE);
			scent_container.setVisibility(View.VISIBLE);
			message.setVisibility(View.GONE);
			preview.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
		}

		public void initCard() {
			card_container.setVisibility(View.VISIBLE);
			scent_container.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
			preview.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
		}
	}

}
