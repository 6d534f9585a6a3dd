/*
 * Shows the menu as a vertical list of rows, one per SessionEntry in menuItems, each titled from
 * AppConfig and opened through dispatchAction when tapped. Each row carries its entry as the view
 * tag, which MenuRowClickListener and showBadges both read back. Two badge flags are kept in
 * fields, so a rebuild by refresh applies them again. onResume either restarts loading when an
 * update is flagged, or runs one-time start work and then fetches updates. setMenuState switches
 * the container between this menu and the other fragment that shares its id.
 */
package au.com.welvavan.evie;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.welvavan.evie.Core.base.BaseFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionEntry;
import au.com.welvavan.evie.Views.BadgeView;

import za.co.Pridwinprep.pridwinprep.R;

public class MenuFragment extends BaseFragment {

    /**
     * Holds the rows; it is null until onCreateView runs, and buildRows and showBadges then do
     * nothing.
     */
    LinearLayout listLayout;
    /**
     * Last badge states passed to updateNotificationBadge and updateMessageBadge, kept so that
     * rows rebuilt later show them again.
     */
    boolean newNotifications;
    boolean newMessages;
    /**
     * True once the one-time start work in onResume has run, or from the start when the view is
     * restored from saved state.
     */
    boolean startPagesChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_menu, container, false);
        listLayout = (LinearLayout) root.findViewById(R.id.menu_list);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored view skips applyStoredRange and checkPendingAlert, so they run only on a
        // fresh start.
        startPagesChecked = savedInstanceState != null;
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When updates are flagged, the toast and restartLoader take the place of all other resume
        // work, fetchUpdates included.
        if (DeviceUtils.getBoolean(getActivity(), "KEY_UPDATES_AVAILABLE")) {
            Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.FORCE_UPDATE_STRING), Toast.LENGTH_SHORT).show();
            getHostActivity().restartLoader(null);
            return;
        }
        if (!startPagesChecked) {
            startPagesChecked = true;
            applyStoredRange();
            checkPendingAlert();
        }
        // Runs on every resume that passes the update check, not only the first.
        fetchUpdates(false, false);
    }

    @Override
    protected void refresh() {
        super.refresh();
        buildRows();
    }

    void buildRows() {
        // Returns while the view does not exist yet or menuItems is unset; a later refresh builds
        // the rows.
        if (listLayout == null || menuItems == null) return;
        // Clearing first keeps a rebuild from adding a second copy of each row.
        listLayout.removeAllViews();
        AppConfig config = AppConfig.getInstance(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (SessionEntry entry : menuItems) {
            int templateId = entry.session.getTemplateId();
            int moduleId = entry.session.getModuleId();

            String title = config.getString(templateId, moduleId, 1);
            // Only an entry of template 9 with no configured title falls back to getExitTerm;
            // other empty titles stay empty.
            if (TextUtils.isEmpty(title) && templateId == 9) {
                title = getExitTerm();
            }

            View row = inflater.inflate(R.layout.menu_row, listLayout, false);
            ((TextView) row.findViewById(R.id.menu_row_title)).setText(title);
            // The tag is the only link from a row back to its entry, used by the click listener
            // and by showBadges.
            row.setTag(entry);
            row.setOnClickListener(new MenuRowClickListener(this));
            listLayout.addView(row);
        }
        // Applies the stored flags to the new rows, so a flag set before this rebuild still shows.
        showBadges();
    }

    void openEntry(SessionEntry entry) {
        Session session = entry.session;
        dispatchAction(session.getTemplateId(), session.getModuleId(), 1000, entry.target);
    }

    private void showBadges() {
        if (listLayout == null) return;
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View row = listLayout.getChildAt(i);
            SessionEntry entry = (SessionEntry) row.getTag();
            int templateId = entry.session.getTemplateId();
            boolean show = false;
            // Templates 45 and 46 follow the notification flag and 70 the message flag; every
            // other row's badge is hidden. Each child must be a row from buildRows, because its
            // tag is cast to SessionEntry.
            if (templateId == 45 || templateId == 46) {
                show = newNotifications;
            } else if (templateId == 70) {
                show = newMessages;
            }
            BadgeView badge = (BadgeView) row.findViewById(R.id.menu_row_badge);
            if (show) {
                badge.setColors(0xFFD34836, 0xFFFFFFFF);
                badge.setText("!");
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateNotificationBadge(boolean show) {
        newNotifications = show;
        showBadges();
    }

    @Override
    protected void updateMessageBadge(boolean show) {
        newMessages = show;
        showBadges();
    }

    @Override
    public void setMenuState(boolean open, boolean animate) {
        if (!isAdded()) return;
        FragmentManager manager = getParentFragmentManager();
        Fragment page = null;
        for (Fragment fragment : manager.getFragments()) {
            // If several fragments share the container id, the last one in the manager's list is
            // used.
            if (fragment != null && fragment != this && fragment.getId() == getId()) {
                page = fragment;
            }
        }
        // Stops when no other fragment shares this container or the menu is already in the
        // requested state; for example, open true with the menu not hidden returns at once.
        if (page == null || open == !isHidden()) return;

        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (open) {
            transaction.hide(page).show(this);
        } else {
            transaction.hide(this).show(page);
        }
        // Allowing state loss lets the switch commit even after state is saved, but a switch
        // committed then may be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }
}
