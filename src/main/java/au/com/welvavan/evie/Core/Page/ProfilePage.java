/*
 * Shows a person's profile, looked up either by publicId or by badge reference. initLayout either
 * starts loadProfile, which posts a request through ProfileFetchTask, or renders a profile it
 * already holds; the task fills profile and publicId and then calls render. render builds the
 * content with a ListBuilder in a fixed order: header, field rows, contact rows, the achievements
 * summary and list, then the image. Each section sets hasContent when it adds a row, and a no-data
 * message is shown when none did. A private profile gets only the name card and a message, and
 * createSubheader must build the title views before bindHeader writes into them.
 */
package au.com.welvavan.evie.Core.Page;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AchievementItem;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.BookmarkStore;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.ContactAction;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ImageLoadTask;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.ScalableImageView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Fields without private are package-visible so that ProfileFetchTask can set them directly.
 */
public class ProfilePage extends BaseContentPage {

    String publicId;
    /**
     * When set, loadProfile sends this value in place of publicId, and the fetch task uses it to
     * decide whether to write cache flags.
     */
    String badgeReference;
    /**
     * The reply JSON set by the fetch task; it stays null until a successful reply, and initLayout
     * uses that to choose between fetching and rendering.
     */
    JSONObject profile;
    AppConfig settings;
    RecyclerView recyclerView;
    /**
     * Rows for the achievement list, always ending with one empty item marked isLast.
     */
    List<AchievementItem> achievements;
    /**
     * 16dp converted to pixels in onCreate, used for row insets, section margins and spacer
     * heights.
     */
    int margin;
    TextView titleView;
    /**
     * Set by the fetch task when the reply flags the profile as private; render then shows only
     * the card.
     */
    boolean privateProfile = false;
    String fullName = "";
    private TextView organisationView;
    private TextView positionView;
    private boolean isMe = false;
    /**
     * Set by each section builder that adds a row; render shows the no-data message when it is
     * still false.
     */
    boolean hasContent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppConfig.getInstance(getContext());
        margin = DeviceUtils.dpToPx(16, getContext());
    }

    @Override
    public void initLayout(RelativeLayout layout) {
        super.initLayout(layout);
        // A profile that is already held, such as when the layout is built again after a fetch, is
        // rendered without another request.
        if(profile == null) loadProfile(); else render();
    }

    @Override
    protected void loadHeaderImage(RelativeLayout layout, ScalableImageView iv, int height) {
        iv.scale = AppConfig.getInstance(getActivity()).getHeaderScale();
        String uri = DataStore.getHeaderImage(getActivity(), pageInfo.type, pageId);
        // A URI of three characters or fewer is ignored, and the view keeps its current image.
        if(uri != null && uri.length() > 3) {
            Picasso.get().load(ApiEndpoints.imageBaseUrl + uri)
                    .placeholder(R.drawable.header_generic_2).into(iv);
        }
    }

    public void loadProfile() {
        // With neither identifier the page shows an empty-data message and sends no request.
        if(TextUtils.isEmpty(publicId) && TextUtils.isEmpty(badgeReference)) {
            showMessage(null, "", R.drawable.no_data);
            return;
        }
        showLoading();
        JSONObject json = AppConfig.buildRequest(getActivity(), 4);
        try {
            // The badge reference takes precedence: when both values are set, only it is sent,
            // paired with a fixed publicId value.
            if (!TextUtils.isEmpty(badgeReference)) {
                json.put("badgeReference", badgeReference);
                json.put("publicId", "00000000-0000-0000-0000-000000000000");

            } else if(!TextUtils.isEmpty(publicId)) {
                json.put("publicId", publicId);
            }

        } catch (Exception e) { }

        // The reply arrives in ProfileFetchTask.onResponse, which calls render on success.
        new ProfileFetchTask(this, ApiEndpoints.profileUrl()).execute(json);
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setBadgeReference(String badgeReference) {
        this.badgeReference = badgeReference;
    }

    /**
     * Builds the display name and fills the subheader; with onlyCard true it stops after the name.
     * For example, title "Dr" with names "X" and "Y" gives "Dr X Y", and an empty title gives "X
     * Y" with no leading space. getString throws JSONException when a key is absent, which aborts
     * the rest of the caller's render.
     */
    public void bindHeader(ListBuilder lb, boolean onlyCard) throws JSONException {
        String title = profile.getString("title");
        String firstName = profile.getString("firstName");
        String lastName = profile.getString("lastName");
        fullName = String.format(Locale.ENGLISH, "%s%s %s", TextUtils.isEmpty(title) ? "" : title+" ",
                firstName, lastName);
        titleView.setText(fullName);

        if(onlyCard) return;

        String position = profile.getString("position");
        // An empty position removes the view from the subheader instead of hiding it, so no blank
        // line is left.
        if (onlyCard || TextUtils.isEmpty(position)) {
            ((ViewGroup)positionView.getParent()).removeView(positionView);

        } else {
            positionView.setVisibility(View.VISIBLE);
            positionView.setText(position);
        }

        String organisation = profile.getString("organisation");
        if (onlyCard || TextUtils.isEmpty(organisation)) {
            ((ViewGroup)organisationView.getParent()).removeView(organisationView);

        }else {
            organisationView.setVisibility(View.VISIBLE);
            organisationView.setText(organisation);
        }


        contentLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));

        // isMe must be read here before createActionBar, which switches to the edit layout for
        // one's own profile, and before addContactRows, which hides messaging for it.
        isMe = profile.getBoolean("me");
        View actionBar = createActionBar();
        // createActionBar returns null when no action applies, and then no bar is added.
        if(!onlyCard && actionBar != null) {
            lb.addView(actionBar);
        }
    }

    public void addFieldRows(ListBuilder lb) throws JSONException {
        // Types outside -1 to 3 are left to addContactRows. The white spacer is added whenever the
        // array is non-empty, even if no field matched a shown type.
        if(profile.has("fields") && profile.getJSONArray("fields").length() != 0) {
            JSONArray fields = profile.getJSONArray("fields");
            AppLog.log(fields.toString());
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                // types -1 to 3 are shown as name/value text rows
                switch (field.getInt("type")) {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        hasContent = true;
                        lb.addLabel(field.getString("name"), false, false, margin, -1);
                        lb.addText(field.getString("value"), new int[]{margin, 0, 0, 0}, margin, -1);
                        break;
                }
            }
            View spacer = new View(getContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, margin));
            spacer.setBackgroundColor(Color.WHITE);
            lb.addView(spacer);
        }
    }

    public void addAchievementsSection(ListBuilder lb) throws JSONException {

        // The whole summary card is built only when this setting reads "1".
        if(settings.getValue(235, 1, 3).equals("1")) {
            hasContent = true;
            LayoutInflater li = getActivity().getLayoutInflater();

            lb.addSectionHeader(settings.getLabel(203), true, true);

            // spacer
            View spacer = new View(getContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(8, getContext())));
            lb.addView(spacer);

            // achievements section
            ViewGroup section = (ViewGroup) li.inflate(R.layout.profile_achievement_section, null);
            section.setBackgroundColor(getResources().getColor(R.color.button_text_color));

            ((TextView)section.findViewById(R.id.profile_achievements_points_text_2)).setText(settings.getLabel(AppLog.POINTS_LABEL));

            if (DeviceUtils.supportsElevation()) {
                section.setElevation(DeviceUtils.dpToPx(3, getContext()));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, margin);
            section.setLayoutParams(lp);

            // One drawable with a 48dp radius on all eight corner values is shared by all three
            // icon backgrounds, so a change to it affects all of them.
            int radius = DeviceUtils.dpToPx(48, getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            shape.setColor(settings.getColor(11));

            section.findViewById(R.id.profile_achievements_points_icon_background).setBackgroundDrawable(shape);
            section.findViewById(R.id.profile_achievements_place_icon_background).setBackgroundDrawable(shape);
            section.findViewById(R.id.profile_achievements_achievements_icon_background).setBackgroundDrawable(shape);

            ((TextView)section.findViewById(R.id.profile_achievements_place_text_2)).setText(settings.getLabel(AppLog.PLACE_LABEL));

            // A missing rank arrives as an empty string or "-1" and shows as "Unranked"; a rank of
            // 3 shows as "3" followed by ordinalSuffix(3).
            if(!TextUtils.isEmpty(profile.getString("LeaderboardPosition"))
                    && !profile.getString("LeaderboardPosition").equals("-1")) {

                String suffix = DeviceUtils.ordinalSuffix(profile.getInt("LeaderboardPosition"));
                ((TextView) section.findViewById(R.id.profile_achievements_place_text_1)).setText(
                        profile.getString("LeaderboardPosition") + suffix);

            } else {
                ((TextView)section.findViewById(R.id.profile_achievements_place_text_1)).setText("Unranked");
            }

            // Groups digits in thousands using the default locale's separator, so 1234567 shows as
            // 1,234,567 where that separator is a comma. The achievements figure below is the
            // earned count over the number of items linked in DataStore: 4 ids in AchievementList
            // against 10 linked items gives "4/10".
            DecimalFormat fmt = new DecimalFormat("#,###,###,###");
            ((TextView)section.findViewById(R.id.profile_achievements_points_text_1)).setText(
                    fmt.format(profile.getInt("LeaderboardPoints")));

            ((TextView)section.findViewById(R.id.profile_achievements_achievements_text_1)).setText(
                    profile.getJSONArray("AchievementList").length()
                            + "/" +
                            DataStore.getLinkedItems(getContext(), 235, 1, 236).size()
            );
            ((TextView)section.findViewById(R.id.profile_achievements_achievements_text_2)).setText(settings.getLabel(201));

            lb.addView(section);
        }
    }

    public void addAchievementsList(ListBuilder lb) throws JSONException {

        // Each integer id in AchievementList is looked up in settings for its title and its detail
        // text.
        if(profile.has("AchievementList") && profile.getJSONArray("AchievementList").length() != 0) {
            hasContent = true;
            lb.addSectionHeader(settings.getLabel(201), true, true);
            JSONArray achievements = profile.getJSONArray("AchievementList");
            this.achievements = new ArrayList<>();

            for (int i = 0; i < achievements.length(); i++) {
                int achievementId = achievements.getInt(i);
                AchievementItem item = new AchievementItem();
                item.title = settings.getValue(236, achievementId, 5);
                item.detail = settings.getValue(236, achievementId, 6);
                item.isLast = false;
                this.achievements.add(item);
            }

            // The closing empty item, with isLast true, is handed to ListBuilder as the final
            // element of the list.
            AchievementItem last = new AchievementItem();
            last.title = "";
            last.detail = "";
            last.isLast = true;
            this.achievements.add(last);

            recyclerView = lb.addAchievementList(this.achievements);
        }
    }

    public void addContactRows(ListBuilder lb) throws JSONException {
        LayoutInflater li = getActivity().getLayoutInflater();
        // The phone and email rows each need the key to be present and non-empty, so a missing or
        // blank value adds no row.
        if(profile.has("contactNumber") && !TextUtils.isEmpty(profile.getString("contactNumber"))) {
            hasContent = true;
            lb.addActionRow(li, profile.getString("contactNumber"), "", "bi_7.png", -1, new CallListener(this));
        }

        if(profile.has("email") && !TextUtils.isEmpty(profile.getString("email"))) {
            hasContent = true;
            lb.addActionRow(li, profile.getString("email"), "", "bi_6.png", -1, new EmailListener(this));
        }

        // Messaging is offered only on someone else's profile, and only when both the reply and
        // the app setting allow it; getBoolean throws when allowMessages is absent.
        if(!isMe && profile.getBoolean("allowMessages") && settings.isEnabled(4011)) {
            hasContent = true;
            lb.addActionRow(li, settings.getLabel(41), 0, "bi_33.png", -1, new MessageListener(this));
        }

        // The Profile Activity row is always added and doesn't set hasContent, so a profile with
        // only this row still gets the no-data message.
        lb.addActionRow(li, "Profile Activity", 0, "bi_11.png", -1, new OpenActivityListener(this));

        // optJSONArray returns null when the fields key is missing, so the loop is skipped instead
        // of throwing.
        JSONArray contacts = profile.optJSONArray("fields");
        if (contacts != null) {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject json = contacts.getJSONObject(i);
                switch (json.getInt("type")) {
                    case 4:
                        hasContent = true;
                        lb.addActionRow(li, settings.getLabel(47), 114, "bi_1.png", -1,
                                new ContactAction(4, json.getString("value")));
                        break;

                    case 6:
                        hasContent = true;
                        lb.addActionRow(li, settings.getLabel(48), 116, "bi_2.png", -1,
                                new ContactAction(6, json.getString("value")));
                        break;

                    case 5:
                        hasContent = true;
                        String handle = json.getString("value");
                        // Adds a leading @ when it is missing: "name" becomes "@name", and "@name"
                        // is kept as it is.
                        if (!handle.startsWith("@")) handle = "@"+handle;
                        lb.addActionRow(li, handle, 0, "bi_3.png", -1,
                                new ContactAction(5, handle));
                        break;

                    case 7:
                        hasContent = true;
                        lb.addActionRow(li, settings.getLabel(AppLog.CONTACT_FIELD_LABEL), 116, "bi_68.png", -1,
                                new ContactAction(7, json.getString("value")));
                        break;

                    case 8:
                        hasContent = true;
                        lb.addActionRow(li, json.getString("value"), 0, "bi_5.png", -1,
                                new ContactAction(8, json.getString("value")));
                        break;
                }
            }
        }
    }

    public void loadProfileImage() throws JSONException {
        // Runs only when the header is an ImageView. Without a profile image it falls back to the
        // same configured header image that loadHeaderImage uses. Otherwise it loads the image on
        // the thread pool, so the load runs alongside other AsyncTasks instead of waiting on the
        // serial executor.
        if(headerView instanceof ImageView) {
            if(!profile.has("image") || TextUtils.isEmpty(profile.getString("image"))) {
                if (headerView instanceof ScalableImageView) {
                    ((ScalableImageView) headerView).scale = AppConfig.getInstance(getActivity()).getHeaderScale();
                    String uri = DataStore.getHeaderImage(getActivity(), pageInfo.type, pageId);
                    if (uri != null && uri.length() > 3) {
                        Picasso.get().load(ApiEndpoints.imageBaseUrl + uri)
                            .placeholder(R.drawable.header_generic_2).into(((ScalableImageView) headerView));
                    }
                }

            } else {
                new ImageLoadTask(getActivity(), settings.getMediaPath(),
                        profile.getString("image"), (ImageView) headerView, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Shows only the name, a private-profile message and the image; any exception silently skips
     * the remaining steps.
     */
    public void showProfileCard() {
        ListBuilder lb = new ListBuilder(getActivity(), contentLayout);
        lb.begin();
        try {
            bindHeader(lb, true);
            showMessage(null, AppConfig.getInstance(getContext()).getLabel(AppLog.PRIVATE_PROFILE_MESSAGE), R.drawable.icon_magnifying_glass);
            loadProfileImage();

        } catch (Exception e) { }
    }

    public void render() {
        if(privateProfile) {
            showProfileCard();
            return;
        }

        contentLayout.setBackgroundColor(getResources().getColor(R.color.actionBarBackground));

        ListBuilder lb = new ListBuilder(getActivity(), contentLayout);
        lb.begin();
        try {
            // The order matters: bindHeader sets isMe, which addContactRows reads. Any
            // JSONException stops the later sections, but lb.end still runs after the catch.
            bindHeader(lb, false);

            addFieldRows(lb);
            addContactRows(lb);
            addAchievementsSection(lb);
            addAchievementsList(lb);
            loadProfileImage();
            // hasContent is checked only after every section builder has had the chance to set it.
            if(!hasContent) showNoDataMessage(contentLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }

        lb.end();
    }

    @Override
    protected void createSubheader() {
        // This local 10dp margin shadows the 16dp field and is used only for the subheader
        // padding.
        int margin = DeviceUtils.dpToPx(10, getActivity());
        subheader = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the subheader below the view whose id is currently in subheaderId; that field is
        // then updated to this subheader's id so that a later view can stack below it.
        lp.addRule(RelativeLayout.BELOW, subheaderId);
        subheader.setLayoutParams(lp);
        subheader.setOrientation(LinearLayout.VERTICAL);
        subheader.setPadding(margin, margin, margin, margin);
        subheader.setBackgroundColor(settings.getColor(8));
        subheader.setId(R.id.def_subheader);

        titleView = new TextView(getActivity());
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(tlp);
        titleView.setTextColor(settings.getColor(9));
        titleView.setTextSize(20f);
        // A placeholder title until bindHeader or the fetch task replaces it.
        titleView.setText("Loading...");
        subheader.addView(titleView);

        positionView = new TextView(getActivity());
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positionView.setLayoutParams(plp);
        positionView.setTextColor(settings.getColor(9));
        positionView.setTextSize(18f);
        positionView.setText(" ");
        // The position and organisation views start gone; bindHeader either shows them with text
        // or removes them.
        positionView.setVisibility(View.GONE);
        subheader.addView(positionView);

        organisationView = new TextView(getActivity());
        LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        organisationView.setLayoutParams(ulp);
        organisationView.setTextColor(settings.getColor(9));
        organisationView.setTextSize(15f);
        organisationView.setText(" ");
        organisationView.setVisibility(View.GONE);
        subheader.addView(organisationView);

        container.addView(subheader);
        subheaderId = subheader.getId();
    }

    @Override
    public View createActionBar() {
        boolean notes = settings.isEnabled(3);
        boolean bookmarks = settings.isEnabled(2);

        // Returns null only when bookmarks and notes are both off, the page wasn't reached by
        // badge reference, and the profile isn't the user's own.
        if(!bookmarks && !notes && TextUtils.isEmpty(badgeReference) && !isMe) return null;

        ViewGroup actionBarContainer = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.action_bar, null);

        notesView = (ViewGroup)actionBarContainer.findViewById(R.id.action_bar_notes);
        favouritesView = (ViewGroup)actionBarContainer.findViewById(R.id.action_bar_favourites);
        View tracking = actionBarContainer.findViewById(R.id.action_bar_tracking);
        View comments = actionBarContainer.findViewById(R.id.action_bar_comments);
        // The tracking and comments items are always removed from this layout.
        actionBarContainer.removeView(tracking);
        actionBarContainer.removeView(comments);

        // On one's own profile, the favourites item becomes an edit-profile button and notes is
        // removed. The method then returns early, skipping the bookmark and notes setup.
        if(!isMe) {
            actionBarContainer.removeView(optionsView);
        } else {
            ((ImageView)actionBarContainer.findViewById(R.id.action_bar_favourites_icon))
                    .setImageResource(R.drawable.edit_profile_icon);
            ((TextView)actionBarContainer.findViewById(R.id.action_bar_favourites_text))
                    .setText(settings.getLabel(12));
            actionBarContainer.removeView(notesView);
            favouritesView.setOnClickListener(new EditProfileClickListener(this));
            return actionBarContainer;
        }

        if(bookmarks) {
            CacheStore cs = new CacheStore(getContext());
            // Reads the same pc- key that the fetch task writes. A value of "1" shows Connected
            // and leaves the item without a click listener.
            CacheEntry ce = cs.get("pc-" + publicId, 6);
            if(ce != null && ce.value.equals("1")) {
                ((ImageView) favouritesView.getChildAt(0)).setImageBitmap(
                        BitmapUtils.tint(getActivity(), R.drawable.actionbar_connected, settings.getColor(11)));
                ((TextView) favouritesView.getChildAt(1)).setText("Connected");

            } else {
                // The icon is tinted only when the profile is already bookmarked, but the click
                // listener is attached in either case.
                if(BookmarkStore.isBookmarked(getActivity(), publicId))
                    ((ImageView) favouritesView.getChildAt(0)).setImageBitmap(
                        BitmapUtils.tint(getActivity(), R.drawable.actionbar_bookmark, settings.getColor(11)));
                favouritesView.setOnClickListener(new BookmarkClickListener(this));
            }
        }

        if(!notes) {
            actionBarContainer.removeView(notesView);

        } else {
            CacheStore cs = new CacheStore(getContext());
            CacheEntry ce = cs.get("prfn-" + publicId, 7);
            String note = "";
            // When there is no cache entry, or its value isn't JSON with a notes field, the
            // exception is swallowed and note stays empty, so the icon stays untinted.
            try {
                note = new JSONObject(ce.value).getString("notes");
            } catch (Exception e) { }
            if(ce != null && !TextUtils.isEmpty(note)) {
                ((ImageView) notesView.getChildAt(0)).setImageBitmap(BitmapUtils.tint(getActivity(),
                        R.drawable.actionbar_notes, AppConfig.getInstance(getActivity()).getColor(11)));
            }
            ((TextView)actionBarContainer.findViewById(R.id.action_bar_notes_text)).setText(settings.getLabel(14));
            notesView.setOnClickListener(new NotesClickListener(this));
        }

        return actionBarContainer;
    }
}
