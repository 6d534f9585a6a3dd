/*
 * Handles the profile request's JSON reply for a ProfilePage and writes the result straight into
 * that page's package-visible fields and views. A null reply shows a connection error. A reply
 * without a valid publicId shows a not-found message. Otherwise the task stores the reply and its
 * publicId on the page, records a cache flag keyed by that id when the lookup came from a badge
 * reference, and calls render.
 */
package au.com.welvavan.evie.Core.Page;

import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class ProfileFetchTask extends JsonRequestTask {

    /**
     * The page this task fills; onResponse reads and writes its fields directly.
     */
    final ProfilePage owner;

    ProfileFetchTask(ProfilePage page, String url) {
        super(url);
        owner = page;
    }

    @Override
    public void onResponse(JSONObject json) {

        // Returns before touching any view when the page has lost its activity, for example after
        // the user leaves while the request is running.
        if (owner.getActivity() == null) return;
        owner.hideLoading();
        if (json == null) {
            owner.titleView.setText(owner.settings.getLabel(AppLog.ERROR_TITLE));
            owner.showMessage(null, owner.settings.getLabel(AppLog.CONNECTION_ERROR),
                    R.drawable.icon_saved_not_sync);
            if (!TextUtils.isEmpty(owner.badgeReference)) {
                CacheStore.put(owner.getContext(), "os-" + owner.badgeReference,
                        5, "0");
            }
            return;
        }

        try {
            if (json.has("PrivateProfile") && json.getBoolean("PrivateProfile")) {
                owner.privateProfile = true;
            }

            if (!json.has("publicId") || !DeviceUtils.isValidId(json.getString("publicId"))) {
                owner.titleView.setText("Profile not found");
                owner.showMessage(null, owner.settings.getLabel(AppLog.PROFILE_NOT_FOUND_MESSAGE),
                        R.drawable.icon_magnifying_glass);
                return;
            }

            owner.profile = json;
            owner.publicId = owner.profile.getString("publicId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Writes "1" only when it isn't already stored under this key; createActionBar reads the
        // same pc- key to show Connected.
        if (!TextUtils.isEmpty(owner.badgeReference)) {
            CacheEntry ce = new CacheStore(owner.getContext())
                    .get("pc-" + owner.publicId, 6);
            if (ce == null || !ce.value.equals("1")) {
                CacheStore.put(owner.getContext(),"pc-" + owner.publicId,
                        6, "1");
            }
        }

        owner.render();
    }
}
