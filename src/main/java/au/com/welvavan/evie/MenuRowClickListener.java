/*
 * Click handler for menu rows that passes the row's tagged SessionEntry to its MenuFragment's
 * openEntry.
 */
package au.com.welvavan.evie;

import android.view.View;

import au.com.welvavan.evie.Models.content.SessionEntry;

class MenuRowClickListener implements View.OnClickListener {

    final MenuFragment owner;

    MenuRowClickListener(MenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps once the fragment has no activity.
        if (owner.getActivity() == null) return;
        owner.openEntry((SessionEntry) view.getTag());
    }
}
