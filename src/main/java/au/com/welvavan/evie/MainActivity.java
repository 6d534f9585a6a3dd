/*
 * Single-pane host activity: a themed title bar above one content container. A menu fragment is
 * placed in the container once, and each page is added on top of it as a back-stack entry named
 * after its nesting level. All four page-opening methods go through stackFragment, which can first
 * pop deeper levels, then hides the visible pages and adds the new one. popFragment undoes the top
 * entry. isSplitView, hasHeader and isFullScreen report the current layout to shared code.
 */
package au.com.welvavan.evie;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Models.AppConfig;

import za.co.Pridwinprep.pridwinprep.R;

public class MainActivity extends BaseActivity {

    private ViewGroup dialogHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate, ahead of the base activity's own setup.
        Loader.startErrorReporting(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dialogHost = (ViewGroup) findViewById(R.id.main_root);
        titleView = (TextView) findViewById(R.id.main_title);
        titleView.setText(getString(R.string.app_name));
        AppConfig config = AppConfig.getInstance(this);
        // A colour of 0 leaves the layout's default; only colours that are set are applied.
        int barColour = config.getColor(8);
        if (barColour != 0) {
            titleView.setBackgroundColor(barColour);
        }
        int textColour = config.getColor(9);
        if (textColour != 0) {
            titleView.setTextColor(textColour);
        }

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the manager restores the menu fragment itself, so it is added only when
        // absent. commitNow makes it findable at once. It is not on the back stack, so it can
        // never be popped.
        if (manager.findFragmentByTag("MenuFragment") == null) {
            manager.beginTransaction()
                    .add(R.id.main_content, new MenuFragment(), "MenuFragment")
                    .commitNow();
        }
    }

    @Override
    public void showFragment(Fragment fragment, int stackId, boolean breakdown) {
        stackFragment(fragment, stackId, breakdown);
    }

    @Override
    public void pushPage(Fragment fragment, int nestingLevel, boolean breakdown) {
        stackFragment(fragment, nestingLevel, breakdown);
    }

    @Override
    public void openPage(Fragment fragment, int nestingLevel, boolean breakdown) {
        stackFragment(fragment, nestingLevel, breakdown);
    }

    @Override
    public void showPage(Fragment fragment, int nestingLevel, boolean breakdown) {
        stackFragment(fragment, nestingLevel, breakdown);
    }

    private void stackFragment(Fragment fragment, int level, boolean breakdown) {
        FragmentManager manager = getSupportFragmentManager();
        // With breakdown, entries nested deeper than the new level are popped first. A stack at
        // levels 1, 2, 3 with a new level 2 pops only 3, so the new page sits above the existing
        // level 2. This is skipped once state is saved, because immediate pops then throw.
        if (breakdown && !manager.isStateSaved()) {
            while (manager.getBackStackEntryCount() > 0
                    && levelOf(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1)) > level) {
                manager.popBackStackImmediate();
            }
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Each visible fragment in the container, including the menu, is hidden and held at
        // STARTED, so only the new page is resumed. Popping the entry reverses this.
        for (Fragment shown : manager.getFragments()) {
            if (shown != null && shown.getId() == R.id.main_content && !shown.isHidden()) {
                transaction.hide(shown);
                transaction.setMaxLifecycle(shown, Lifecycle.State.STARTED);
            }
        }
        transaction.add(R.id.main_content, fragment);
        // The level is stored as the entry name, for levelOf to read back.
        transaction.addToBackStack(String.valueOf(level));
        // Allows the commit after state is saved, but such a transaction can be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private int levelOf(FragmentManager.BackStackEntry entry) {
        try {
            return Integer.parseInt(entry.getName());
        } catch (NumberFormatException ex) {
            // A name that is not a number, including null from an unnamed entry, counts as level
            // 0.
            return 0;
        }
    }

    @Override
    public void popFragment(Fragment fragment) {
        // The time is stamped even when nothing is popped.
        lastPopTime = System.currentTimeMillis();
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is only checked for null; whichever entry is on top is the one popped.
        if (fragment == null || manager.getBackStackEntryCount() == 0 || manager.isStateSaved()) {
            return;
        }
        manager.popBackStackImmediate();
    }

    @Override
    public ViewGroup getDialogHost() {
        return dialogHost;
    }

    @Override
    public boolean isSplitView() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        // True only while the menu and at least one other page in the container are both visible.
        if (menu == null || !menu.isVisible()) {
            return false;
        }
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page != null && page != menu && page.getId() == R.id.main_content && page.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasHeader() {
        return titleView != null && titleView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isFullScreen() {
        // Tests the fullscreen bit in the window's flags.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
