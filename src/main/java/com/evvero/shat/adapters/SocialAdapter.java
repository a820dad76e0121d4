/*
 * Lists a person's contact and social entries and lets them be edited in place. In view mode each
 * row shows its value as text, and entries whose value is null are dropped after layout; once
 * startEditMode has been called, rows show an input field and a delete button instead. Each holder
 * owns an EditTextWatcher that writes every change in its field straight back into the entry at
 * the holder's bound position, so the list from getList holds what was typed. The entry type picks
 * the icon, background colour and, in edit mode, the hint and keyboard.
 */
package com.evvero.shat.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvero.shat.R;
import com.evvero.shat.options.SocialEntry;

import java.util.ArrayList;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.ViewHolder> {

    private Context context;
    /**
     * Switched on by startEditMode; nothing in this class switches it off.
     */
    private boolean isEditMode;
    private boolean isEditEnabled;
    private ArrayList<SocialEntry> list;

    public SocialAdapter(Context context, ArrayList<SocialEntry> list) {
        isEditEnabled = false;
        isEditMode = false;
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Requests no refresh, so rows already on screen keep the view layout until they are bound
     * again.
     */
    public void startEditMode() {
        isEditMode = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A fresh watcher per holder; it stays with that holder when the holder is recycled.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_social, null), new EditTextWatcher());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Has to come first: the setText calls below fire the watcher, and with a stale position
        // they would write this row's text into another entry.
        holder.watcher.updatePosition(position);
        if (isEditMode) {
            holder.title.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            holder.input.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time and rebinds every row.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            // Filling the field fires the watcher, which writes the same value back into the
            // entry.
            holder.input.setText(list.get(position).getValue());
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
            holder.input.setVisibility(View.GONE);
            // In view mode, entries with a null value are dropped from the list once the layout
            // that binds them is done; the adapter may not change while RecyclerView lays out.
            if (list.get(position).getValue() == null) {
                final SocialEntry entry = list.get(position);
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        remove(entry);
                    }
                });
                // the list is rebound once the entry is gone
                return;
            } else {
                holder.title.setText(list.get(position).getValue());
            }
        }
        // Types 0 to 4 map to phone, email, Facebook, Twitter and LinkedIn; any other type leaves
        // icon, colour, hint and keyboard as an earlier bind left them on this holder.
        switch (list.get(position).getType()) {
            case 0:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_call));
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.social_phone));
                if (isEditMode) {
                    // Hint and keyboard are changed only in edit mode, since the input is hidden
                    // otherwise.
                    holder.input.setHint(R.string.card_hint_phone);
                    holder.input.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                // Also runs in view mode on the hidden field, again echoing the value into the
                // entry through the watcher.
                holder.input.setText(list.get(position).getValue());
                break;
            case 1:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_mail));
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.social_email));
                if (isEditMode) {
                    holder.input.setHint(R.string.card_hint_email);
                    holder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                holder.input.setText(list.get(position).getValue());
                break;
            case 2:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_facebook));
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.social_facebook));
                if (isEditMode) {
                    holder.input.setHint(R.string.card_hint_facebook);
                    holder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }
                holder.input.setText(list.get(position).getValue());
                break;
            case 3:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_twitter));
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.social_twitter));
                if (isEditMode) {
                    holder.input.setHint(R.string.card_hint_twitter);
                    holder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }
                holder.input.setText(list.get(position).getValue());
                break;
            case 4:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_linkedin));
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.social_linkedin));
                if (isEditMode) {
                    holder.input.setHint(R.string.card_hint_linkedin);
                    holder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }
                holder.input.setText(list.get(position).getValue());
                break;
        }
    }

    /**
     * Swaps in the new list without a refresh, so the caller has to trigger one for the new
     * entries to show.
     */
    public void setList(ArrayList<SocialEntry> items) {
        list = items;
        isEditEnabled = true;
    }

    /**
     * Linear scan over the current list: true as soon as one entry has the type, false for an
     * empty list.
     */
    public boolean containsType(int type) {
        for (SocialEntry entry : list) {
            if (entry.getType() == type)
                return true;
        }
        return false;
    }

    public void remove(SocialEntry item) {
        // ArrayList.remove(Object) drops only the first element equal to item and changes nothing
        // if there is none.
        list.remove(item);
        notifyDataSetChanged();
    }

    public void add(SocialEntry item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public EditText input;
        public ImageButton button;
        public RelativeLayout container;
        public EditTextWatcher watcher;

        public ViewHolder(View v, EditTextWatcher watcher) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.social_icon);
            title = (TextView) v.findViewById(R.id.social_value);
            input = (EditText) v.findViewById(R.id.social_input);
            button = (ImageButton) v.findViewById(R.id.social_edit);
            container = (RelativeLayout) v.findViewById(R.id.social_select);
            this.watcher = watcher;
            input.addTextChangedListener(watcher);
        }
    }

    /**
     * Keeps one row's entry in step with its field; one instance per holder, pointed at the bound
     * position on each bind.
     */
    public class EditTextWatcher implements TextWatcher {

        private int position;

        public void updatePosition(int newPosition) {
            position = newPosition;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the whole current text on every change, so the entry always mirrors the
            // field.
            list.get(position).setValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Hands out the live list rather than a copy, so text saved by the watchers and rows removed
     * here are seen through it.
     */
    public ArrayList<SocialEntry> getList() {
        return list;
    }
}
