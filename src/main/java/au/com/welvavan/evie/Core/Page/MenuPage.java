/*
 * Builds the side menu as a ListBuilder list and handles signing in and out from it. The page runs
 * in one of two modes chosen by savedKind: zero gives the main menu of bookmarked modules and
 * account rows, and any other value lists the saved items of that kind instead. buildMenu decides
 * which rows appear from feature flags, cached downloads and the signed-in state held by
 * ConnectivityHelper. signIn, onSignInResponse and signOut change that state and then clear and
 * rebuild the list. openSavedItem opens a saved row's profile or item from its tag.
 */
package au.com.welvavan.evie.Core.Page;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BookmarkStore;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.FeatureAvailability;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.content.MenuEntry;
import au.com.welvavan.evie.Models.content.ModuleNames;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.RatingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class MenuPage extends BaseContentPage {

    boolean pendingRefresh = false;
    /**
     * Created in buildLayout; buildMenu, signOut, onSignInResponse and addSavedContact all write
     * to it, so none of them may run before buildLayout.
     */
    ListBuilder menuList;
    /**
     * Zero selects the main menu. 125 lists saved contacts, 22 lists saved items of modules 22,
     * 101 and 24 together, and any other value lists saved items of that module.
     */
    int savedKind;

    @Override
    public void applyArguments(Object args) {
        // An Integer argument only sets the saved kind; anything else goes to the base class.
        if (args instanceof Integer) {
            savedKind = (Integer) args;
        } else {
            super.applyArguments(args);
        }
    }

    @Override
    public void buildLayout(RelativeLayout relativeLayout) {
        super.buildLayout(relativeLayout);

        menuList = new ListBuilder(getActivity(), listView);
        buildMenu();

        if (animateList) {
            listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateList = false;
        }

        // The view must be focusable and focused to receive key events, which then go to
        // MenuKeyListener.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new MenuKeyListener(this));
    }

    /**
     * Local state is cleared without checking the logout request's outcome: the request is sent,
     * the stored token and profile key are blanked, the profile and login state are cleared, the
     * host is told to refresh, and the menu is rebuilt in its signed-out form.
     */
    void signOut() {
        AppConfig config = AppConfig.getInstance(getActivity());

        String url = ApiEndpoints.getLogoutUrl();
        // Sent before any local state below is cleared.
        new LogoutRequest(this, url).execute(AppConfig.getRequestParams(getContext()));

        ConnectivityHelper connectivityHelper = new ConnectivityHelper();
        connectivityHelper.load(getActivity(), AppConfig.getInstance(getActivity()).accountId);
        // Only the token and profile key are blanked; userId keeps its previous value.
        connectivityHelper.token = "";
        connectivityHelper.profileKey = "";
        connectivityHelper.save(getActivity());

        config.setProfile(null);
        config.setLoginState(0);
        config.loggedIn = false;
        config.profileData = null;

        returnToHost();
        // The list is cleared before buildMenu because buildMenu only appends rows.
        menuList.clear();
        pendingRefresh = false;
        buildMenu();
    }


    void signIn(AccountLoader dialog, String email, String password) {
        // A blank email or password stops here with a toast and no request.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.sign_in_required, Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject params = AppConfig.getRequestParams(getActivity());
        // A JSONException while adding the credentials is logged and the sign-in is abandoned
        // without telling the user.
        try {
            params.put("email", email);
            params.put("password", password);
        } catch (JSONException ex) {
            AppLog.error(ex.getMessage());
            return;
        }
        new SignInRequest(this, dialog, ApiEndpoints.getLoginUrl()).execute(params);
    }

    /**
     * A null result shows the connection-error text and a non-200 result shows the server's
     * message; in both cases the dialog stays open so the user can try again. On success the
     * token, profile publicId and userId are saved before the profile is set and the menu rebuilt.
     */
    void onSignInResponse(AccountLoader dialog, JSONObject result) {
        AppConfig config = AppConfig.getInstance(getActivity());
        if (result == null || result.optInt("response") != 200) {
            Toast.makeText(getActivity(), result == null ? config.getText(AppLog.CONNECTION_ERROR) : result.optString("message"), Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();

        JSONObject profile = result.optJSONObject("profileObject");
        ConnectivityHelper connectivityHelper = new ConnectivityHelper();
        connectivityHelper.load(getActivity(), config.accountId);
        connectivityHelper.token = result.optString("token");
        connectivityHelper.profileKey = profile.optString("publicId");
        connectivityHelper.userId = result.optString("userId");
        connectivityHelper.save(getActivity());

        config.setProfile(profile);
        config.setLoginState(1);

        menuList.clear();
        buildMenu();
    }

    /**
     * This cast and the one in closeHost require the hosting activity to be a BaseActivity.
     */
    private void returnToHost() {
        ((BaseActivity) getActivity()).refreshMenuState();
    }

    final void closeHost() {
        ((BaseActivity) getActivity()).refreshMenu();
    }

    final void showSignInDialog() {
        new AccountLoader(this, getActivity());
    }

    final void showRatingDialog() {
        RatingDialog dialog = new RatingDialog(getActivity(), 2);
        dialog.show();
    }

    /**
     * Appends the menu rows without clearing first, so callers that rebuild an existing list must
     * clear menuList before calling it.
     */
    final void buildMenu() {
        if (savedKind != 0) {
            buildSavedItems();
            return;
        }

        AppConfig config = AppConfig.getInstance(getActivity());
        // Feature 4000 turns on the account rows. The helper is loaded only then, and every later
        // use of it is guarded by hasClient, including the short-circuit in the addMenuItems call.
        boolean hasClient = config.isEnabled(4000);
        ConnectivityHelper connectivityHelper = null;
        if (hasClient) {
            connectivityHelper = new ConnectivityHelper();
            connectivityHelper.load(getActivity(), config.accountId);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        menuList.beginSection();

        CacheStore cacheStore = new CacheStore(getContext());
        // The downloads row appears when feature 3 is on or anything is cached in kinds 2, 3 or 7,
        // e.g. with feature 3 off and counts 0, 1 and 0, the total of 1 still shows it.
        int downloadCount = cacheStore.count(2);
        downloadCount += cacheStore.count(3);
        downloadCount += cacheStore.count(7);

        if (config.isEnabled(2)) {
            addMenuItems(menuList, inflater, hasClient && connectivityHelper.isSignedIn());
        }

        if (hasClient) {
            if (connectivityHelper.isSignedIn()) {
                // is signed in
                menuList.addHeader(String.format(Locale.ENGLISH, "%s %s", config.getProfileValue("firstName", ""), config.getProfileValue("lastName", "")), false, true);

                if (config.isEnabled(4011)) {
                    menuList.addMenuItem(inflater, config.getItemText(70, 1, 1), 0, "bi_67.png", new AccountClickListener(this));
                }

                if (config.isEnabled(3) || downloadCount > 0) {
                    String title = config.getText(57);
                    menuList.addMenuItem(inflater, title, 0, "bi_63.png", new DownloadsClickListener(this));
                }

                if (FeatureAvailability.isAvailable(getActivity())) {
                    String title = config.getText(4016);
                    menuList.addMenuItem(inflater, title, 0, "bi_78.png", new FeatureClickListener(this));
                }

                // Edit profile appears only while feature 8 is off.
                if (config.isEnabled(8) == false) {
                    String title = config.getText(58);
                    menuList.addMenuItem(inflater, title, 0, "bi_64.png", new EditProfileClickListener(this));
                }

                // Sign out is always shown when signed in.
                String title = config.getText(59);
                menuList.addMenuItem(inflater, title, 0, "bi_62.png", new SignOutClickListener(this));

            } else {

                if (config.isEnabled(3) || downloadCount > 0) {
                    String title = config.getText(57);
                    menuList.addMenuItem(inflater, title, 0, "bi_63.png", new DownloadsClickListener(this));
                }

                String title = config.getText(60);
                menuList.addMenuItem(inflater, title, 0, "bi_65.png", new SignInClickListener(this));
            }
        } else {
            // Without account rows, downloads is the only row here, and it uses a different icon.
            if (config.isEnabled(3) || downloadCount > 0) {
                String title = config.getText(57);
                menuList.addMenuItem(inflater, title, 0, "bi_58.png", new DownloadsClickListener(this));
            }
        }

        menuList.endSection();
    }

    final void showLogoutConfirm() {
        AppConfig config = AppConfig.getInstance(getContext());
        String title = config.getText(59);
        if (TextUtils.isEmpty(title)) {
            title = config.getText(59);
        }

        MessageDialog messageBox = new MessageDialog(getContext());
        messageBox.setTitle(config.getText(AppLog.CONFIRM_TITLE));
        messageBox.setMessage(config.getText(AppLog.SIGN_OUT_MESSAGE));
        // The positive button reuses the sign-out label and passes this page and the box to
        // SignOutConfirmListener.
        messageBox.setPositiveButton(title, new SignOutConfirmListener(this, messageBox));
        messageBox.setNegativeButton(AppConfig.getInstance(getContext()).getText(AppLog.BTN_CANCEL), null);
        messageBox.show();
    }

    /**
     * Adds the modules section: one row per bookmarked module, with 22, 101 and 24 collapsed into
     * one home row, plus a saved-contacts row when signed in with bookmarks. Nothing is added, not
     * even the header, when there are no rows; e.g. modules 101, 24 and 5 give two rows, home with
     * id 22 and module 5.
     */
    private void addMenuItems(ListBuilder menuList, LayoutInflater inflater, boolean isSignedIn) {
        AppConfig config = AppConfig.getInstance(getActivity());

        ArrayList<Integer> cachedModules = BookmarkManager.getModules(getActivity());
        ArrayList<MenuEntry> builtinItems = new ArrayList<>();
        boolean isHomeAdded = false;
        for (Integer mid : cachedModules) {
            if ((mid == 22) || (mid == 101) || (mid == 24)) {
                // these modules share a single home entry
                if (isHomeAdded == false) {
                    isHomeAdded = true;
                    MenuEntry entry = new MenuEntry();
                    entry.title = config.getText(51);
                    entry.moduleId = 22;
                    builtinItems.add(entry);
                }
            } else {

                // add to menu
                MenuEntry entry = new MenuEntry();
                entry.title = ModuleNames.getName(getActivity(), mid);
                entry.moduleId = mid;
                builtinItems.add(entry);
            }
        }

        // The saved-contacts row uses id 125, the same kind buildSavedItems treats as contacts.
        if (isSignedIn && BookmarkStore.getBookmarks(getActivity()).size() > 0) {
            MenuEntry entry = new MenuEntry();
            entry.title = config.getText(4007);
            entry.moduleId = 125;
            builtinItems.add(entry);
        }

        if (builtinItems.size() == 0) {
            return;
        }

        // sort
        Collections.sort(builtinItems);

        // build
        ModuleClickListener builtinItemListener = new ModuleClickListener(this);
        menuList.addHeader(config.getText(13), false, true);
        for (MenuEntry convertItem : builtinItems) {
            String overrideIcon = null;
            // Icons follow the row id: bi_21 for home, bi_32 for saved contacts and bi_24 for
            // everything else.
            if (convertItem.moduleId == 22) {
                overrideIcon = "bi_21.png";
            } else if (convertItem.moduleId == 125) {
                overrideIcon = "bi_32.png";
            } else {
                overrideIcon = "bi_24.png";
            }

            menuList.addMenuItem(inflater, convertItem.title, convertItem.moduleId, overrideIcon, builtinItemListener);
        }
        menuList.addDivider();
    }

    // the bookmarked items of the kind that the "My lists" row stands for, each named as its page names it
    final void buildSavedItems() {
        AppConfig config = AppConfig.getInstance(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        menuList.beginSection();
        // No contact rows are added here; one SavedContactRequest is sent per bookmarked publicId,
        // and rows are left to addSavedContact, which appends one per profile object it receives.
        if (savedKind == 125) {
            menuList.addHeader(config.getText(4007), false, true);
            for (String publicId : BookmarkStore.getBookmarks(getActivity())) {
                JSONObject params = AppConfig.buildRequest(getActivity(), 4);
                try {
                    params.put("publicId", publicId);
                } catch (JSONException ex) {
                    AppLog.error(ex.getMessage());
                }
                new SavedContactRequest(this, ApiEndpoints.profileUrl()).execute(params);
            }
        } else {
            menuList.addHeader(savedKind == 22 ? config.getText(51) : ModuleNames.getName(getActivity(), savedKind), false, true);
            // Kind 22 walks templates 22, 101 and 24 under one home header, matching the collapsed
            // home row in addMenuItems, while any other kind walks only itself; each row's value
            // is the bookmarked module id.
            for (int templateId : savedKind == 22 ? new int[]{22, 101, 24} : new int[]{savedKind}) {
                SavedItemClickListener listener = new SavedItemClickListener(this, templateId);
                for (Integer moduleId : BookmarkManager.getBookmarkedIds(getActivity(), templateId)) {
                    menuList.addMenuItem(inflater, config.getText(templateId, moduleId, 1), moduleId, "bi_24.png", listener);
                }
            }
        }
        menuList.endSection();
    }

    void addSavedContact(JSONObject profile) {
        // Skips a missing profile or publicId, and also a page no longer attached to an activity,
        // because the row needs all of them.
        if (profile == null || !profile.has("publicId") || getActivity() == null) {
            return;
        }
        String title = profile.optString("title");
        // A non-empty title is followed by a space, so title T, first name F and last name L give
        // T F L, and an empty title gives F L.
        String name = String.format(Locale.ENGLISH, "%s%s %s", TextUtils.isEmpty(title) ? "" : title + " ",
                profile.optString("firstName"), profile.optString("lastName"));
        // The row carries the publicId string, and its listener uses kind 125.
        menuList.addIconItem(getActivity().getLayoutInflater(), name, profile.optString("publicId"), "bi_32.png",
                new SavedItemClickListener(this, 125));
    }

    /**
     * A String tag is a contact publicId, as set in addSavedContact, and opens that profile.
     * Anything else is cast to an Integer module id and opened under the given template, so a tag
     * of any other type throws ClassCastException.
     */
    void openSavedItem(int templateId, Object tag) {
        if (tag instanceof String) {
            ((BaseActivity) getActivity()).openProfile(getActivity(), (String) tag, nestingLevel);
        } else {
            openItem(templateId, (Integer) tag, null);
        }
    }
}
