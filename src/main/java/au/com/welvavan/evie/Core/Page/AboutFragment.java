/*
 * Builds an about page as one vertical list. The description comes from a configured HTML setting,
 * then from a bundled HTML string, and otherwise from a built-in text with three contact buttons.
 * After it come an optional edit-profile button, the privacy, licence and build buttons, and an
 * optional social section. bindLayout fills contentContainer through a ListBuilder between begin
 * and finish. The social rows live in a separate extraContainer that addSocialRow can rebuild
 * alone, so that field must be set before addSocialRow is called. showDebugInfo appends a
 * diagnostics block to the same container.
 */
package au.com.welvavan.evie.Core.Page;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ContactClickListener;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.CacheCleaner;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.DataSync;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Views.CircleButtonView;
import au.com.welvavan.evie.pages.SubpageFragment;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class AboutFragment extends BaseContentPage {

    /**
     * Calls the base binding first, then fills contentContainer through one ListBuilder whose add
     * calls run in the order written below.
     */
    @Override
    public void bindLayout(RelativeLayout rootView) {
        super.bindLayout(rootView);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ListBuilder listBuilder = new ListBuilder(getActivity(), contentContainer);
        listBuilder.begin();

        // The description falls through three sources. TextUtils.isEmpty treats null and "" alike,
        // so a missing setting or an empty bundled string moves on to the next branch.
        String about = AppConfig.getInstance(getActivity()).getSetting(1, 1, 10);

        String hardcodedDesc = getResources().getString(R.string.partnerAboutDesc);

        if(!TextUtils.isEmpty(about)) {
            listBuilder.addHtml(this, about);
        } else if(!TextUtils.isEmpty(hardcodedDesc)) {
            listBuilder.addHtml(this, hardcodedDesc);
        } else {
            // Only this last branch adds the contact header and the call, email and website
            // buttons. Each ContactClickListener gets a numeric kind and the raw value it acts on;
            // for the call button that is the number without spaces.
            listBuilder.addText(getActivity().getString(R.string.about_welvavan));

            listBuilder.addSpacer();

            listBuilder.addHeader("Contact Us", false, false);

            listBuilder.addButton(
                    layoutInflater,
                    "0400 000 000",
                    "bi_7.png", 0,
                    new ContactClickListener(this, 4, "0400000000"),
                    "Call Acme on 0400000000"
            );

            listBuilder.addButton(
                    layoutInflater,
                    "info@acme.example",
                    "bi_6.png",
                    0,
                    new ContactClickListener(this, 5, "info@acme.example"),
                    "Email Acme at info@acme.example"
            );

            listBuilder.addButton(
                    layoutInflater,
                    "www.acme.example",
                    "bi_5.png",
                    0,
                    new ContactClickListener(this, 1, "www.acme.example"),
                    "Visit Acme's Website"
            );
        }


        listBuilder.addSpacer();

        // The edit-profile button is added only when a ConnectivityHelper loaded for the current
        // project reports isValid.
        ConnectivityHelper ch = new ConnectivityHelper();
        ch.load(getActivity(), AppConfig.getInstance(getContext()).projectId);

        if(ch.isValid()) {
            String preferenceEditName = AppConfig.getInstance(getContext()).getText(58);
            // Config text 58 labels the button; when it is null or empty the literal "Edit
            // Profile" is used instead.
            if(TextUtils.isEmpty(preferenceEditName)) {
                preferenceEditName = "Edit Profile";
            }
            listBuilder.addIconButton(
                    layoutInflater,
                    preferenceEditName,
                    0,
                    "bi_64.png",
                    new EditProfileClickListener(this)
            );
        }

        listBuilder.addButton(
                layoutInflater,
                AppConfig.getInstance(getContext()).getText(AppLog.PRIVACY_POLICY),
                "bi_0.png",
                0,
                new PrivacyPolicyClickListener(this),
                getActivity().getString(R.string.privacy_policy_description));

        listBuilder.addButton(
                layoutInflater,
                AppConfig.getInstance(getContext()).getText(AppLog.LICENCE_INFO),
                "bi_24.png",
                0,
                new LicenceInfoClickListener(this),
                getActivity().getString(R.string.licence_info_description));

        // Locale.ENGLISH fixes the number formatting, so a sourceVersion of 42 always gives "Build
        // v42".
        String version = String.format(Locale.ENGLISH, "Build v%d", getResources().getInteger(R.integer.sourceVersion));

        listBuilder.addButton(
                layoutInflater,
                version,
                "bi_70.png",
                0,
                new BuildInfoClickListener(this),
                null);

        // The social section needs both conditions: social config must be present, and the setting
        // must be exactly the string "1".
        boolean socialIntegrationSetup = DeviceUtils.hasSocialConfig(AppConfig.getInstance(getContext()).socialData);
        boolean socialIntegrationEnabled = AppConfig.getInstance(getContext()).getSetting(2, 1, 24).equals("1");
        if(socialIntegrationSetup && socialIntegrationEnabled) {
            // extraContainer is assigned before addSocialRow runs, because that method returns
            // early while the field is null. The container is then added to the main list as a
            // single view, so its rows can be rebuilt without rebuilding the page.
            extraContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            extraContainer.setLayoutParams(params);
            extraContainer.setOrientation(LinearLayout.VERTICAL);
            addSocialRow();
            listBuilder.addView(extraContainer);
        }

        listBuilder.finish();
        // Runs after the list is finished, on every bind.
        CacheCleaner.clean(getContext());
    }

    /**
     * Holds the social section. It stays null unless both social checks in bindLayout pass, and
     * addSocialRow relies on that null to do nothing.
     */
    private LinearLayout extraContainer;

    /**
     * Swaps a button's label for config text 8 and schedules CopyFeedbackResetRunnable 3000 ms
     * later. If the label already equals the feedback text, it returns early, so repeated taps
     * inside that window neither clear the cache again nor post extra runnables. A view that is
     * not a ViewGroup, or one without the text view, ends in the swallowed exception.
     */
    void showCopyFeedback(View imageButton) {

        String feedback = AppConfig.getInstance(getContext()).getText(8);

        try {
            ViewGroup layout = (ViewGroup)imageButton;
            TextView textView = (TextView)layout.findViewById(R.id.generic_button_text);

            if(textView.getText().toString().equals(feedback)) {
                return;
            }

            textView.setText(feedback);
            CacheStore.clear(getContext());

            // A Handler built with no arguments uses the calling thread's Looper, so the runnable
            // runs on that same thread after three seconds.
            new Handler().postDelayed(new CopyFeedbackResetRunnable(this), 3000);
        } catch(Exception e) {
            // Ignore buttons without a text view
        }
    }

    /**
     * Rebuilds the social section from scratch. removeAllViews runs first, so repeated calls
     * replace the rows rather than append to them. CacheStore's granted state picks the button:
     * when granted, a button with a null listener; otherwise a permissions button wired to
     * SocialPermissionsClickListener. Each button gets its own circle colour.
     */
    final void addSocialRow() {
        if(extraContainer == null) {
            return;
        }

        extraContainer.removeAllViews();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ListBuilder listBuilder = new ListBuilder(getActivity(), extraContainer);

        listBuilder.begin();
        listBuilder.setGrouped(true);
        listBuilder.addHeader(AppConfig.getInstance(getContext()).getText(AppLog.SOCIAL_HEADING), true, true);

        CacheStore cacheStore = new CacheStore(getContext());

        if(cacheStore.isGranted()) {

            ViewGroup button = (ViewGroup) listBuilder.addIconButton(
                    layoutInflater,
                    AppConfig.getInstance(getContext()).getText(AppLog.SOCIAL_GRANTED),
                    "",
                    "bi_22.png",
                    null
            );

            // The tint is applied only when the button's image view is a CircleButtonView; any
            // other view is left as inflated.
            View logoutButton = button.findViewById(R.id.generic_button_image);
            if(logoutButton instanceof CircleButtonView) {
                ((CircleButtonView)logoutButton).setCircleColour(0xff34a853);
            }

        } else {

            String privacyPermissions = AppConfig.getInstance(getContext()).getText(AppLog.SOCIAL_PERMISSIONS);
            ViewGroup button = (ViewGroup) listBuilder.addIconButton(
                    layoutInflater,
                    privacyPermissions,
                    "",
                    "bi_62.png",
                    new SocialPermissionsClickListener(this)
            );

            View loginButton = button.findViewById(R.id.generic_button_image);
            if(loginButton instanceof CircleButtonView) {
                ((CircleButtonView)loginButton).setCircleColour(0xffea4335);
            }
        }

        listBuilder.addDivider();
        listBuilder.addText("   ");

        // After a divider and a blank text spacer, each detail string from CacheStore becomes one
        // text row.
        for(String text: cacheStore.getDetails()) {
            listBuilder.addTextRow(text, null);
        }

        listBuilder.finish();
    }

    /**
     * Appends a diagnostics text block and a debug-action button to contentContainer through a new
     * ListBuilder. The device ID is shown as its first 24 characters followed by twelve asterisks.
     */
    final void showDebugInfo() {

        ListBuilder listBuilder = new ListBuilder(getActivity(), contentContainer);

        AppConfig appConfig = AppConfig.getInstance(getActivity());

        listBuilder.begin();

        StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append("BuildId:  ")
                .append(getActivity().getResources().getString(R.string.buildId))
                .append("\n");

        String deviceId = DeviceUtils.getDeviceId(getActivity());
        infoBuilder.append("DeviceId:  ")
                .append(deviceId.subSequence(0, 24))
                .append("************")
                .append("\n")
                .append("ProjectId:  ")
                .append(appConfig.projectId)
                .append("\n")
                .append("ApiAddress:  ")
                .append(ApiEndpoints.getApiRoot())
                .append("\n")
                .append("DataVersion:  ")
                .append(Integer.toString(DataSync.getVersions(getActivity())[0]))
                .append("\n");


        // A new ConnectivityHelper is loaded for the project just to read profileKey.
        ConnectivityHelper ch = new ConnectivityHelper();
        ch.load(getActivity(), appConfig.projectId);

        infoBuilder.append("ProfileId:  ");

        // A 30-character key prints its first 24 characters plus the asterisks; a key of 25
        // characters or fewer prints "None".
        if(ch.profileKey.length() > 25) {
            infoBuilder.append(ch.profileKey.subSequence(0, 24))
                    .append("************");
        } else {
            infoBuilder.append("None");
        }

        infoBuilder.append("\n")
                .append("PushId:  ")
                .append(CacheCleaner.getPushId())
                .append("\n");

        listBuilder.addText(infoBuilder.toString());

        listBuilder.addSpacer();

        listBuilder.addHeader(appConfig.getText(AppLog.DEBUG_HEADING), true, true);

        listBuilder.addButton(
                getActivity().getLayoutInflater(),
                appConfig.getText(AppLog.DEBUG_ACTION),
                "bi_63.png",
                0,
                new DebugActionClickListener(this),
                appConfig.getText(AppLog.DEBUG_ACTION_DESCRIPTION));

        listBuilder.finish();
    }

    /**
     * Pushes a SubpageFragment one nesting level deeper than this page.
     */
    protected void openPrivacyPolicy() {
        getPageModel().showPage(new SubpageFragment(), nestingLevel + 1, true);
    }

    @Override
    protected void setHeaderText() {
        addSubheader(AppConfig.getInstance(getActivity()).getText(27));
    }

    /**
     * Sets the header aspect ratio from config. A configured file name is loaded from fileUrl plus
     * that name by Picasso, with header_generic_2 shown until it arrives; with no file name, the
     * bundled about header drawable is used.
     */
    @Override
    protected void loadHeaderImage(RelativeLayout headerBox, ScalableImageView headerImage, int headerImageW) {

        headerImage.ratio = AppConfig.getInstance(getActivity()).getHeaderRatio();

        String file = AppConfig.getInstance(getContext()).getSetting(1, 1, 100);
        if(!TextUtils.isEmpty(file)) {
            Picasso.get().load(ApiEndpoints.fileUrl + file).placeholder(R.drawable.header_generic_2).into(headerImage);
        } else {
            headerImage.setImageResource(R.drawable.about_this_app_header);
        }
    }
}
