/*
 * Saves the trimmed note typed for a profile into the cache, under a key built from the profile's
 * public id. The notes button icon then shows whether a note exists: plain when the note is empty,
 * tinted with colour 11 otherwise.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.cache.CacheStore;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class NoteSaveListener implements DialogInterface.OnClickListener {

    final ProfilePage owner;
    final EditText noteField;
    final ViewGroup notesButton;

    NoteSaveListener(ProfilePage owner, EditText noteField, ViewGroup notesButton) {
        this.owner = owner;
        this.noteField = noteField;
        this.notesButton = notesButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String note = noteField.getText().toString().trim();
        try {
            // The note is stored as a JSON object holding a single notes field.
            CacheStore.put(owner.getContext(), "prfn-" + owner.publicId, 7,
                    new JSONObject().put("notes", note).toString());
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
            // If building the JSON fails, nothing is saved and the icon keeps its previous state.
            return;
        }

        // The button's first child is used as its icon image.
        ImageView icon = (ImageView) notesButton.getChildAt(0);
        if (TextUtils.isEmpty(note)) {
            icon.setImageResource(R.drawable.actionbar_notes);
        } else {
            icon.setImageBitmap(BitmapUtils.tint(owner.getActivity(), R.drawable.actionbar_notes,
                    owner.settings.getColor(11)));
        }
    }
}
