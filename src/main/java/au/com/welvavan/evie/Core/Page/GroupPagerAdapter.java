/*
 * Supplies EntryPagerAdapter with one page per group. The page count, each page's rows and its tab
 * title all come from the group list given at construction.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;

import au.com.welvavan.evie.Core.EntryPagerAdapter;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Models.SessionGroup;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

// one page per group of items
class GroupPagerAdapter extends EntryPagerAdapter {

    final ArrayList<SessionGroup> groups;

    GroupPagerAdapter(EntryPagerPage owner, Context context, ItemRef template, ArrayList<SessionGroup> groups) {
        super(owner);
        this.groups = groups;
    }

    @Override
    protected ArrayList<Session> getRows(int position) {
        // Returns the group's own items list rather than a copy, so the rows found by a click are
        // the same objects the page was built from.
        return groups.get(position).items;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).title;
    }
}
