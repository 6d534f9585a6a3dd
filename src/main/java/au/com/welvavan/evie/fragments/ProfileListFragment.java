/*
 * Shows one public profile as a two-line list: a name row with position and organisation, then
 * either a private notice or the profile's fields, phone and email. loadProfile sends the id,
 * taken from setProfileId or the saved state, through ProfileListTask. showProfile fills the list
 * from a JSON object and treats null as a connection error. A shown profile is kept and reused
 * when the view is rebuilt, and missing ids or unknown profiles show a message instead.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class ProfileListFragment extends Fragment {

    String profileId;
    JSONObject profile;
    AppConfig settings;
    ListView listView;
    TextView messageView;
    ProgressBar progressBar;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppConfig.getInstance(getActivity());
        if (savedInstanceState != null) {
            profileId = savedInstanceState.getString("profileId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        listView = view.findViewById(R.id.profile_list);
        messageView = view.findViewById(R.id.profile_list_message);
        progressBar = view.findViewById(R.id.profile_list_progress);

        // profile lives on the fragment but is not put in the saved state, so a rebuilt view
        // reuses it while a recreated fragment loads it again.
        if (profile != null) {
            showProfile(profile);
        } else {
            loadProfile();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("profileId", profileId);
    }

    void loadProfile() {
        if (TextUtils.isEmpty(profileId)) {
            showText(settings.getLabel(AppLog.PROFILE_NOT_FOUND_MESSAGE));
            return;
        }
        JSONObject json = AppConfig.buildRequest(getActivity(), 4);
        // A put failure is only logged; the request is still sent without publicId.
        try {
            json.put("publicId", profileId);
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
        new ProfileListTask(this, ApiEndpoints.profileUrl()).execute(json);
    }

    void showProfile(JSONObject json) {
        // Stops when the fragment is detached or its view was never made, since the views below
        // would be unusable.
        if (getActivity() == null || listView == null) return;
        if (json == null) {
            showText(settings.getLabel(AppLog.CONNECTION_ERROR));
            return;
        }
        // A reply without a valid publicId counts as an unknown profile and is not kept.
        if (!DeviceUtils.isValidId(json.optString("publicId"))) {
            showText(settings.getLabel(AppLog.PROFILE_NOT_FOUND_MESSAGE));
            return;
        }
        profile = json;

        List<Map<String, String>> rows = new ArrayList<>();
        String title = json.optString("title");
        // Example: title T, first name F and last name L give T F L; with no title and no last
        // name the result is F plus a trailing space, which trim removes.
        String name = (TextUtils.isEmpty(title) ? "" : title + " ")
                + json.optString("firstName") + " " + json.optString("lastName");
        addRow(rows, name.trim(), joinDetail(json.optString("position"), json.optString("organisation")));

        // A private profile lists only the notice after the name row; fields, phone and email are
        // left out.
        if (json.optBoolean("PrivateProfile")) {
            addRow(rows, settings.getLabel(AppLog.PRIVATE_PROFILE_MESSAGE), "");
        } else {
            JSONArray fields = json.optJSONArray("fields");
            if (fields != null) {
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    // Only fields typed -1 to 3 inclusive are listed; a missing type reads as 0
                    // and is listed.
                    if (field != null && field.optInt("type") >= -1 && field.optInt("type") <= 3) {
                        addRow(rows, field.optString("name"), field.optString("value"));
                    }
                }
            }
            if (!TextUtils.isEmpty(json.optString("contactNumber"))) {
                addRow(rows, json.optString("contactNumber"), "");
            }
            if (!TextUtils.isEmpty(json.optString("email"))) {
                addRow(rows, json.optString("email"), "");
            }
        }

        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void showText(String text) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: position P and organisation O give P, O; if one is empty the other is returned, and
     * if both are empty the result is an empty string.
     */
    private String joinDetail(String position, String organisation) {
        if (TextUtils.isEmpty(position)) return organisation;
        if (TextUtils.isEmpty(organisation)) return position;
        return position + ", " + organisation;
    }

    private void addRow(List<Map<String, String>> rows, String title, String detail) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("detail", detail);
        rows.add(row);
    }
}
