/*
 * Builds the selectable avatar effect entries, snow and sakura, and marks the one that matches the
 * current selection.
 */
package com.evvero.shat.options;

import android.content.Context;

import com.evvero.shat.R;
import com.evvero.shat.model.Effect;

import java.util.ArrayList;

public class PreviewerLists {

    public static ArrayList<Previewer> getAvatarEffects(Context context, int id_selected) {

        ArrayList<Previewer> effects = new ArrayList<>();
        effects.add(new Previewer(Effect.ROOM_SNOW, context.getString(R.string.select_avatar_entry_snow), false));
        effects.add(new Previewer(Effect.ROOM_SAKURA, context.getString(R.string.select_avatar_entry_petal), false));

        // Matching is by Effect id; if id_selected equals neither id, every entry stays
        // unselected.
        for (Previewer effect : effects) {
            if (effect.id == id_selected) effect.isSelected = true;
        }

        return effects;
    }
}
