/*
 * Shows a list of nearby characters as fading rows with avatar, name and distance, and keeps that
 * list in step with presence and distance updates. The adapter changes the caller's list directly:
 * add skips characters already present, remove drops the first match and reports an emptied list
 * through the listener, and updateDistance either updates a known entry or adds a new one. Every
 * change calls notifyDataSetChanged, so all visible rows rebind and fade in again. The listener
 * has to be set before rows are bound for their taps to be handled.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.model.Character;
import com.evvero.shat.model.Profile;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.nearby.messages.Distance;

import java.util.ArrayList;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.ViewHolder> {

    private static final int FADE_DURATION = 500; //FADE_DURATION in milliseconds

    private Context context;
    private GenericDraweeHierarchyBuilder builder;
    private GenericDraweeHierarchy hierarchy;
    private ArrayList<Character> characters;
    private ItemSelectListener listener;

    public NearbyAdapter(Context context, ArrayList<Character> characters) {
        this.context = context;
        // The list is kept by reference, so changes made here show up in the caller's list and the
        // other way round; its size drives getItemCount.
        this.characters = characters;

        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // Built once and then set on every bound icon, so all rows share the same 300 ms image
        // fade and placeholder.
        hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.boy))
                .build();
    }

    @Override
    public int getItemCount() {
        return characters.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nearby, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        holder.icon.setHierarchy(hierarchy);
        holder.icon.setImageDrawable(Profile.getDrawable(context
                , characters.get(pos).avatar));
        holder.name.setText(characters.get(pos).name);
        // The row fade restarts on every bind, including the rebinds caused by
        // notifyDataSetChanged.
        setFadeAnimation(holder.itemView);

        // Shown as a plain whole number with no unit added.
        holder.distance.setText(String.valueOf(characters.get(pos).distance));

        // A holder bound while no listener was set gets no click handler, and a recycled holder
        // keeps whatever handler an earlier bind gave it.
        if (listener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the character up by the position captured at bind time.
                    listener.onClick(characters.get(pos));
                }
            });
        }
    }

    public NearbyAdapter setSelectionListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void add(Character character) {
        // Linear scan: a character that isSameCharacter matches against any existing entry is
        // ignored and no refresh is requested.
        for (int i=0;i<characters.size();i++) {
            if (characters.get(i).isSameCharacter(character)) {
                return;
            }
        }
        characters.add(character);
        notifyDataSetChanged();
    }

    public void remove(String messageAsString) {
        for (int i = 0; i < characters.size(); i++) {
            // Only the first match is removed, and the method returns right after it.
            if (characters.get(i).isSameCharacter(messageAsString)) {
                characters.remove(i);
                notifyDataSetChanged();
                // onZero fires only when this removal empties the list, after the refresh has been
                // requested.
                if (characters.size() == 0) {
                    if (listener != null)
                        listener.onZero();
                }
                return;
            }
        }
    }

    public void updateDistance(String messageAsString, Distance distance) {
        for (int i=0;i<characters.size();i++) {
            if (characters.get(i).isSameCharacter(messageAsString)) {
                // getMeters returns a double and the cast truncates toward zero, so 3.7 m is
                // stored as 3.
                characters.get(i).distance = (int) distance.getMeters();
                notifyDataSetChanged();
                return;
            }
        }
        // No entry matched the message, so a new character is built from it with the distance
        // attached; add repeats the duplicate check before inserting.
        add(new Character(messageAsString).appendDistance(distance));
    }

    public ArrayList<Character> getSelected() {
        // Builds a new list on each call, in list order; this adapter never sets isSelected
        // itself.
        ArrayList<Character> selected = new ArrayList<>();
        for (Character c: characters) {
            if (c.isSelected)
                selected.add(c);
        }
        return selected;
    }

    /**
     * On each Item's appearance on the screen, we fade the item in.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Callbacks for a row tap, which passes the tapped character, and for the list being emptied
     * through remove.
     */
    public interface ItemSelectListener {
        void onClick(Character character);
        void onZero();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView distance;
        public ImageView name_background;
        public RelativeLayout container;

        public ViewHolder(View v) {
            super(v);
            icon = (SimpleDraweeView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.message_title);
            name_background = (ImageView) v.findViewById(R.id.title_tag);
            container = (RelativeLayout) v.findViewById(R.id.nearby_container);
            distance = (TextView) v.findViewById(R.id.nearby_distance);
        }
    }
}
