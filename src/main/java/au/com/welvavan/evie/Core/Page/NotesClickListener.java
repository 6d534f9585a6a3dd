/*
 * Opens a dialog for editing the notes of the owner profile, prefilled from the cached entry keyed
 * by the profile's public id. The positive button hands the edited field and the tapped view, cast
 * to ViewGroup, to NoteSaveListener. Cancel just closes the dialog.
 */
package au.com.welvavan.evie.Core.Page;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;

import org.json.JSONException;
import org.json.JSONObject;

class NotesClickListener implements View.OnClickListener {

    final ProfilePage owner;

    NotesClickListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EditText noteField = new EditText(owner.getActivity());
        noteField.setMinLines(4);
        // The key is "prfn-" followed by the public id; when no entry comes back, the field starts
        // empty.
        CacheEntry ce = new CacheStore(owner.getContext()).get("prfn-" + owner.publicId, 7);
        if (ce != null) {
            try {
                noteField.setText(new JSONObject(ce.value).getString("notes"));
            } catch (JSONException e) {
                noteField.setText("");
            }
        }

        new AlertDialog.Builder(owner.getActivity())
                .setTitle(owner.settings.getLabel(14))
                .setView(noteField)
                .setPositiveButton(owner.settings.getLabel(AppLog.BTN_OK), new NoteSaveListener(owner, noteField, (ViewGroup) view))
                .setNegativeButton(owner.settings.getLabel(AppLog.BTN_CANCEL), null)
                .show();
    }
}
