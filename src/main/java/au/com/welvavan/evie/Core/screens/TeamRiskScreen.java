/*
 * Editable list of team members, stored as one JSON array in a preference under _TeamRiskJSONKey.
 * bindLayout loads that array into membersJson, builds one TeamMemberView per entry, then lays out
 * the views, an add button and a spacer. removeMember and saveMembers keep membersJson and the
 * view list in step, matching them by id, and write the array back. onPause saves every edit.
 */
package au.com.welvavan.evie.Core.screens;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.teamrisk.TeamMemberView;

import com.bugsnag.android.Bugsnag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class TeamRiskScreen extends BaseContentPage {

    /**
     * Stored form of the members; saveMembers and removeMember rewrite it, and the preference is
     * saved after each change.
     */
    private JSONArray membersJson;
    /**
     * Views in display order; the same views are reused on later binds.
     */
    ArrayList<TeamMemberView> members;
    private AppConfig config;
    private RelativeLayout rootLayout;

    @Override
    public void bindLayout(RelativeLayout layout) {
        // Must run before buildMembers, because it sets config and fills members.
        loadMembers();
        super.bindLayout(layout);
        rootLayout = layout;
        buildMembers();


    }

    private void buildMembers() {
        View measureView = new View(getActivity());
        // An empty 250dp view placed after the add button, and handed to AddMemberListener
        // together with the builder.
        measureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(250, getActivity())));

        ListBuilder builder = new ListBuilder(getActivity(), listLayout);

        builder.begin();
        builder.addHtml(this, config.getItemValue(this, 3));

        if (!members.isEmpty()) {
            for (TeamMemberView member : members) {
                // A view kept from an earlier bind may still sit in the old list layout, so it is
                // detached before being added again.
                member.removeFromParent();
                member.setOnRemoveListener(new MemberRemoveListener(this, member, builder));
                builder.addView(member);
            }
        }

        builder.addButton(AppConfig.getInstance(getContext()).getString(AppLog.ADD_TEAM_MEMBER), new AddMemberListener(this, builder, measureView));

        builder.addView(measureView);

        builder.end();

        if (builder.isEmpty) {
            if (findCachedView(550) == null) {
                showNoDataMessage(rootLayout);
            }
        }

        if (animateOnLoad) {
            listLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateOnLoad = false;
        }
    }

    /**
     * Scans membersJson in order for an entry whose id equals memberID; any JSON error counts as
     * not found.
     */
    private boolean hasMember(String memberID) {
        try {
            for (int i = 0; i < membersJson.length(); i++) {
                JSONObject memberJson = membersJson.getJSONObject(i);
                if (memberJson.getString("id").equals(memberID)) {
                    return true;
                }
            }


        } catch (Exception ex) {

        }
        return false;
    }

    void removeMember(TeamMemberView member) {
        try {
            // Copies every entry except the one with the removed member's id into a new array. On
            // a JSON error membersJson keeps its old value, but the view is still dropped and the
            // array saved.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < membersJson.length(); i++) {
                JSONObject memberJson = membersJson.getJSONObject(i);
                if (!memberJson.getString("id").equals(member.getMemberID())) {
                    jsonArray.put(memberJson);
                }
            }
            membersJson = jsonArray;
        } catch (Exception ex) {

        }
        members.remove(member);
        DeviceUtils.savePreference(getActivity(), "_TeamRiskJSONKey", membersJson);
        Bugsnag.leaveBreadcrumb("Added risk team member json array to SharedPref. ");
    }

    private void loadMembers() {

        // An empty string means nothing is stored yet and starts an empty array; unparsable text
        // is only logged.
        String membersString = DeviceUtils.getString(getActivity(), "_TeamRiskJSONKey");

        try {
            if (membersString.equals("")) {
                membersJson = new JSONArray();
            } else {
                membersJson = new JSONArray(membersString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        members = new ArrayList<>();
        config = AppConfig.getInstance(getActivity());
        refreshLinkedCounts();

        try {

            for (int i = 0; i < membersJson.length(); i++) {
                JSONObject memberJson = membersJson.getJSONObject(i);

                ArrayList<ArrayList<Integer>> options = new ArrayList<>();

                // options holds the keys options0, options1 and so on, each an array of integers;
                // j counts up to the number of keys, so the keys must run from 0 without gaps.
                JSONObject optionsJson = (JSONObject) memberJson.get("options");

                for (int j = 0; j < optionsJson.length(); j++) {
                    JSONArray querySegmentJson = optionsJson.getJSONArray("options" + j);

                    ArrayList<Integer> querySegment = new ArrayList<>();


                    for (int k = 0; k < querySegmentJson.length(); k++) {
                        querySegment.add((Integer) querySegmentJson.get(k));
                    }

                    options.add(querySegment);

                }

                TeamMemberView member = new TeamMemberView(getActivity(), memberJson.getString("name"), memberJson.getString("phone"), memberJson.getString("email"), memberJson.getString("id"), options, items);

                members.add(member);
            }


        } catch (JSONException e) {
            // A missing field or key ends the loop, so members after the bad entry are not loaded,
            // while earlier ones stay.
            e.printStackTrace();
        }
    }

    public void saveMembers() {

        // position among the members that are stored
        int i = 0;
        for (TeamMemberView member : members) {
            JSONObject memberJson = new JSONObject();
            // A member with blank name, phone and email is not written; if it was stored before, i
            // still advances so later indexes line up. Example: stored [A, B] with views [blank A,
            // B, new C] skips A with i=1, replaces B at index 1, sets i=2, then appends C.
            if (member.getName().isEmpty() && member.getPhone().isEmpty() && member.getEmail().isEmpty()) {
                if (hasMember(member.getMemberID())) {
                    i++;
                }
                continue;
            }
            try {


                memberJson.put("name", member.getName());
                memberJson.put("phone", member.getPhone());
                memberJson.put("email", member.getEmail());
                memberJson.put("id", member.getMemberID());

                JSONObject optionsJson = new JSONObject();
                for (int j = 0; j < member.getOptions().size(); j++) {
                    JSONArray querySegment = new JSONArray();
                    for (Integer id : member.getOptions().get(j)) {
                        querySegment.put(id);
                    }

                    optionsJson.put("options" + j, querySegment);
                }
                memberJson.put("options", optionsJson);

            } catch (Exception ignored) {
            }

            try {
                // New ids are appended; known ids overwrite slot i, so the stored order must match
                // the view order.
                if (!hasMember(member.getMemberID())) {
                    membersJson.put(memberJson);
                } else {
                    membersJson.put(i, memberJson);
                }
            } catch (Exception ignored) {

            }
            // The preference is rewritten once for each non-blank member.
            DeviceUtils.savePreference(getActivity(), "_TeamRiskJSONKey", membersJson);
            Bugsnag.leaveBreadcrumb("Added risk team member json array to SharedPref. ");
            i++;
        }
    }

    @Override
    public void onPause() {
        // Saving on pause keeps the edits made in the views when the page is left.
        super.onPause();
        saveMembers();
    }
}
