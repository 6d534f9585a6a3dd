/*
 * Backs a view pager with one page per element of days, supplying each page's rows and title from
 * that element to the base entry pager adapter.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;

import au.com.welvavan.evie.Core.EntryPagerAdapter;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

// one page per day (field 2 "yyyy-MM-dd") with the day's entries of the linked template
class SessionPagerAdapter extends EntryPagerAdapter {

    /**
     * Page count and page order follow this list as it stands when the pager asks.
     */
    final ArrayList<Session> days;
    private final AppConfig config;

    SessionPagerAdapter(EntryPagerPage owner, Context context, ItemRef linked, ArrayList<Session> days) {
        super(owner);
        this.days = days;
        this.config = AppConfig.getInstance(context);
    }

    @Override
    protected ArrayList<Session> getRows(int position) {
        ArrayList<Session> entries = days.get(position).entry;
        // A day with no entry list gives an empty page rather than a null row list.
        return entries == null ? new ArrayList<Session>() : entries;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads setting 2 of the day through the app config and formats it as the tab's day label.
        return SessionFormatter.formatDay(config.getSetting(days.get(position), 2), false);
    }
}
