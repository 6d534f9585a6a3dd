/*
 * Shows a signed-in user's interactive sessions as a list grouped by status, under an app bar with
 * log-out and profile-settings buttons and a SessionsHeader at the top. buildLayout sets up the
 * bar and sends the sessions request. loadSessions takes a JSON response, sorts each session into
 * one of five status buckets and renders them through a ListBuilder, with addSessionSection
 * drawing each non-empty bucket. onClick sends bar taps to the log-out dialog or the profile page,
 * and sends row taps to a session page or a results web page depending on the row's status.
 * onSignedOut closes this activity and starts Loader.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BasePage;
import au.com.welvavan.evie.Loader;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionComparator;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.SharedUI.InteractiveSessions.SessionsHeader;
import au.com.welvavan.evie.Views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Acts as its own click listener for the two app-bar buttons and for every session row, and
 * onClick tells them apart by view id.
 */
public class InteractiveSessionsPage extends BasePage implements View.OnClickListener {

    /**
     * Inflated in buildLayout and kept so its buttons, labels and icons can be looked up; it is
     * null until then.
     */
    public View appBarView;

    @Override
    public void buildLayout(RelativeLayout relativeLayout) {
        super.buildLayout(relativeLayout);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with no parent, so it has no layout params until addView gives it the
        // container's defaults; the params below are read only after it has been added.
        appBarView = inflater.inflate(R.layout.interactive_standalone_app_bar, null);
        contentLayout.addView(appBarView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appBarView.getLayoutParams();
        // Pushes the bar below the status bar so its buttons are not drawn underneath it.
        params.topMargin = DeviceUtils.getStatusBarHeight(getActivity());
        appBarView.setLayoutParams(params);

        appBarView.findViewById(R.id.sh_logout).setOnClickListener(this);
        appBarView.findViewById(R.id.sh_profile_settings).setOnClickListener(this);

        // Colour slot 10 is shared by both labels and also tints both icons, so the whole bar uses
        // one colour.
        int barTextColour = AppConfig.getInstance(getActivity()).getColor(10);

        TextView logoutText = (TextView) appBarView.findViewById(R.id.sh_logout_text);
        logoutText.setTextColor(barTextColour);
        logoutText.setText(AppConfig.getInstance(getContext()).getText(AppLog.LOGOUT));

        TextView profileSettingsText = (TextView) appBarView.findViewById(R.id.sh_profile_settings_text);
        profileSettingsText.setTextColor(barTextColour);
        profileSettingsText.setText(AppConfig.getInstance(getContext()).getText(AppLog.PROFILE_SETTINGS));

        ((ImageView)appBarView.findViewById(R.id.sh_logout_icon)).setImageBitmap(BitmapUtils.tint(getActivity(), R.drawable.icon_is_exit, barTextColour));
        ((ImageView)appBarView.findViewById(R.id.sh_profile_settings_icon)).setImageBitmap(BitmapUtils.tint(getActivity(), R.drawable.icon_is_profile, barTextColour));

        setPageTitle(AppConfig.getInstance(getActivity()).getText(8));

        String url = ApiEndpoints.getInteractiveSessionsUrl();
        // The request goes out as soon as the layout is built; loadSessions expects a response
        // with a response code and a sessions array.
        new SessionsRequest(this, url).setTimeout(400).execute(AppConfig.getRequestParams(getActivity()));
    }

    @Override
    protected int getTopBarHeight() {
        // Converts 56 dp to pixels for this device, e.g. 112 px at a density of 2.
        return DeviceUtils.dpToPx(56, getActivity());
    }

    /**
     * Rebuilds the list from a sessions response. The result is valid only when it is non-null,
     * has response 200, has a non-empty sessions array and every entry parses; otherwise the intro
     * block is followed by a single no-sessions message.
     */
    void loadSessions(JSONObject result) {
        hideLoading();
        // a missing or unreadable result counts as invalid
        boolean isValid = result != null;
        ArrayList<SessionItem> upcoming = new ArrayList<>();
        ArrayList<SessionItem> locked = new ArrayList<>();
        ArrayList<SessionItem> open = new ArrayList<>();
        ArrayList<SessionItem> completed = new ArrayList<>();
        ArrayList<SessionItem> pendingResults = new ArrayList<>();

        try {
            if (result != null) {
                // A non-200 code marks the result invalid but the array is still parsed; it cannot
                // become valid again, because later steps only ever set it to false.
                isValid = result.has("response") && result.getInt("response") == 200;

                // getJSONArray throws when sessions is missing, and the catch turns that into an
                // invalid result.
                JSONArray list = result.getJSONArray("sessions");
                if (list != null && list.length() != 0) {

                    // A missing parentModuleId, sessionId or status in any entry throws and
                    // invalidates the whole result, so nothing from the response is shown.
                    for (int i=0; i<list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        SessionItem anItem = new SessionItem(this);
                        anItem.parentModuleId = item.getInt("parentModuleId");
                        anItem.sessionId = item.getInt("sessionId");
                        anItem.status = item.getInt("status");

                        // Status picks the bucket: 0 upcoming, 1 locked, 2 open, 3 completed, 4
                        // pending results. Any other status is dropped without affecting validity,
                        // e.g. entries with status 2 and 9 show one open row; if every status is
                        // unknown the result stays valid but no session rows appear.
                        switch (anItem.status) {
                            case 0: {
                                upcoming.add(anItem);
                                break;
                            }
                            case 1: {
                                locked.add(anItem);
                                break;
                            }
                            case 2: {
                                open.add(anItem);
                                break;
                            }
                            case 3: {
                                completed.add(anItem);
                                break;
                            }
                            case 4: {
                                pendingResults.add(anItem);
                                break;
                            }
                        }
                    }
                } else
                    isValid = false;
            }
        } catch (JSONException ignored) {
            isValid = false;
        }

        AppConfig config = AppConfig.getInstance(getActivity());

        ListBuilder helper = new ListBuilder(getActivity(), listView);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        helper.beginSection();
        // The intro HTML and divider are added whether or not the response was valid.
        helper.addHtml(this, config.getPageValue(this, 3));
        helper.addDivider();
        helper.endSection();

        if (isValid) {

            // Buckets are drawn as open, locked, completed, upcoming, pending, which is not
            // status-code order; an empty bucket adds nothing.
            helper.beginSection();

            addSessionSection(open, helper, inflater, config.getText(105));
            addSessionSection(locked, helper, inflater, config.getText(104));
            addSessionSection(completed, helper, inflater, config.getText(106));
            addSessionSection(upcoming, helper, inflater, config.getText(103));
            addSessionSection(pendingResults, helper, inflater, config.getText(107));

            helper.endSection();
        } else {

            // add empty section
            helper.beginSection();
            helper.addText(AppConfig.getInstance(getContext()).getText(AppLog.NO_SESSIONS), true, false);
            helper.endSection();
        }

        // The layout animation is applied on the first load only; clearing the flag stops later
        // reloads from animating again.
        if (animateList) {
            listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateList = false;
        }
    }

    /**
     * Builds the page header pinned to the top of contentLayout and records it in header and
     * headerId, giving it the def_header id first so the stored id matches the view that was
     * added.
     */
    @Override
    protected boolean createHeader() {
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        SessionsHeader myHeader = new SessionsHeader(getActivity(), containerLayoutParams);
        myHeader.setTitle(AppConfig.getInstance(getActivity()).getItemText(2, 1, 1));
        myHeader.setDetail(AppConfig.getInstance(getActivity()).getPageValue(this, 2));
        myHeader.getView().setId(R.id.def_header);

        headerId = myHeader.getView().getId();
        contentLayout.addView(myHeader.getView());

        header = myHeader;
        return true;
    }

    /**
     * Draws one bucket: sorts it in place with SessionComparator, adds its title header, then one
     * row and divider per session. An empty bucket is skipped completely, with no header.
     */
    private void addSessionSection(ArrayList<SessionItem> section, ListBuilder helper, LayoutInflater inflater, String title) {
        AppConfig config = AppConfig.getInstance(getActivity());

        if (section.size() > 0) {
            Collections.sort(section, new SessionComparator(getActivity()));

            helper.addHeader(title, true, true);

            for (SessionItem item : section) {
                // If no parent Session is found, the row keeps an empty subtitle but is still
                // added with its title.
                Session dbRow = DataStore.getParent(getActivity(), item.getTemplateId(), item.getModuleId());

                String cellText = "";
                if (dbRow != null) {
                    // The subtitle has two lines: the parent's item text, then the formatted
                    // session details.
                    cellText = config.getItemText(dbRow.getTemplateId(), dbRow.getModuleId(), 1) + "\n";
                    cellText += SessionFormatter.format(item.getTemplateId(), item.getModuleId(), config);
                }

                String cellTitle = config.getItemTitle(item, 1);
                // The item is passed along with this page as listener, and onClick later reads the
                // tapped view's tag as a SessionItem.
                View contentView = helper.addItem(inflater, cellTitle, cellText, this, item);
                helper.addDivider();

                // addItem can return null, so the placeholder thumbnail is set only when a content
                // view exists.
                if (contentView != null) {

                    ImageView thumbnailView = (ImageView) contentView.findViewById(R.id.list_image);
                    thumbnailView.setImageResource(R.drawable.blank_schedule);
                }
            }
        }
    }

    /**
     * Bar buttons are matched by id; any other view is treated as a session row.
     */
    @Override
    public void onClick(View v) {
        // Any failure, e.g. a row whose tag is null or not a SessionItem, is swallowed, so the tap
        // simply does nothing.
        try {
            if (v.getId() == R.id.sh_logout) {
                showLogoutDialog();
            } else if (v.getId() == R.id.sh_profile_settings) {
                openProfileSettings();
            } else {
                SessionItem entity = (SessionItem) v.getTag();
                // Open and locked sessions (2 and 1) open page template 550 for the session id,
                // and completed sessions (3) open the results page in a browser; upcoming and
                // pending sessions do nothing when tapped.
                if (entity.status == 2 || entity.status == 1) {
                    openItem(550, entity.sessionId, null);
                } else if (entity.status == 3) {
                    // Locale.ENGLISH keeps the numbers in the URL in ASCII digits whatever the
                    // device locale.
                    String url = String.format(Locale.ENGLISH, ApiEndpoints.getSessionResultsUrl(), entity.sessionId, AppConfig.getAuthToken(getActivity()));
                    BrowserUtils.openWebPage(getPageModel(), AppConfig.getInstance(getContext()).getText(AppLog.SESSION_RESULTS), url, nestingLevel);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onSignedOut() {
        // The current activity is finished and Loader is started in its place, so the session list
        // does not stay behind after signing out.
        getActivity().finish();

        Intent intentNew = new Intent(getActivity(), Loader.class);
        startActivity(intentNew);
    }

    public void showLogoutDialog() {
        AppConfig config = AppConfig.getInstance(getContext());

        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(config.getText(AppLog.CONFIRM_TITLE));
        dialog.setMessage(config.getText(AppLog.LOGOUT_MESSAGE));
        dialog.setNegativeButton(config.getText(AppLog.BTN_CANCEL), null);
        // Only the OK button acts, passing this page and the dialog to LogoutConfirmListener;
        // Cancel has no listener.
        dialog.setPositiveButton(config.getText(AppLog.BTN_OK), new LogoutConfirmListener(this, dialog));
        dialog.show();
    }

    public void openProfileSettings() {
        int listRow = 0;
        Session newSection = new Session(0, 0);
        ItemLoader.openPage(getActivity(), getPageModel(), 2, 1, null, newSection, nestingLevel, listRow);
    }
}
