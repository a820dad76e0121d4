/*
 * Shows a person's contact entries as a row of icons and turns a tap into the matching action: a
 * phone call, a new email, or opening the value as a link. The entry type picks both the icon and
 * the action, and types outside 0 to 4 get neither. A call may first need the CALL_PHONE
 * permission; then the number is stored on the hosting PhotoActivity and the permission request is
 * handed to it instead of dialling. A missing handler app makes a tap do nothing.
 */
package com.evvero.shat.adapters;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvero.shat.R;
import com.evvero.shat.base.PhotoActivity;
import com.evvero.shat.options.SocialEntry;

import java.util.ArrayList;

public class SocialCommonAdapter extends RecyclerView.Adapter<SocialCommonAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SocialEntry> list;

    public SocialCommonAdapter(Context context, ArrayList<SocialEntry> list) {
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
                .inflate(R.layout.item_social_common, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Types 0 to 4 map to call, email, Facebook, Twitter and LinkedIn; the three social types
        // all open their value through browserIntent.
        switch (list.get(position).getType()) {
            case 0:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_call));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is read when the icon is tapped, from the position captured at
                        // bind time.
                        SocialCommonAdapter.callIntent(context, list.get(position).getValue());
                    }
                });
                break;
            case 1:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_mail));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emailIntent(list.get(position).getValue());
                    }
                });
                break;
            case 2:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_facebook));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        browserIntent(list.get(position).getValue());
                    }
                });
                break;
            case 3:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_twitter));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        browserIntent(list.get(position).getValue());
                    }
                });
                break;
            case 4:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.social_ic_linkedin));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        browserIntent(list.get(position).getValue());
                    }
                });
                break;
        }
    }

    /**
     * Static so it can be called with any context, but when the permission is missing that context
     * has to be a PhotoActivity for the casts below to work.
     */
    public static void callIntent(Context context, String value) {

        // The runtime permission check runs only on Jelly Bean (API 16) and later; on older
        // versions the call intent is sent straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // The number is kept in tempValue while the permission request is pending; no call is
            // placed on this path.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                ((PhotoActivity)context).tempValue = value;
                ((PhotoActivity) context).requestPermission(Manifest.permission.CALL_PHONE,
                        context.getString(R.string.permission_rationale_call_phone),
                        105);

                return;
            }
        }

        // If no app handles the intent, the ActivityNotFoundException is swallowed and the tap
        // does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The value is trimmed and URI-encoded, so " +1 555 " becomes tel:%2B1%20555.
            intent.setData(Uri.parse("tel:" + Uri.encode(value.trim())));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void emailIntent(String value) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The address is appended as it is, without encoding.
            intent.setData(Uri.parse("mailto:" + value));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void browserIntent(String value) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stored value is used unchanged as the whole URI, so it needs its scheme for an
            // app to open it.
            intent.setData(Uri.parse(value));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageButton icon;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageButton) v.findViewById(R.id.social_icon);
        }
    }
}
