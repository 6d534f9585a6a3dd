/*
 * Operations a host screen offers its pages: messages and progress, opening a project, opening,
 * pushing or showing pages at a nesting level, adding or popping fragments, and queries about
 * split view, header and full screen.
 */
package au.com.welvavan.evie.Models;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public interface ActivityCallbacks {
    void showMessage(String title, String message);

    void showProgress(String message, boolean cancelable);

    void hideProgress();

    void openProject(String projectId);

    void refreshMenu();

    boolean isSplitView();

    boolean hasHeader();

    boolean isFullScreen();

    void openPage(Fragment page, int nestingLevel, boolean animate);

    void pushPage(Fragment page, int nestingLevel, boolean animate);

    void showPage(Fragment page, int nestingLevel, boolean animate);

    void showFragment(Fragment fragment, int stackId, boolean addToBackStack);

    void popFragment(Fragment fragment);

    ViewGroup getDialogHost();
}
