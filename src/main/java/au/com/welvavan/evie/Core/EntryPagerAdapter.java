/*
 * Builds one ListView per ViewPager page from the sessions a subclass returns for that position. A
 * session whose saved entry is visited gets a tick, and its formatted time goes on a second line.
 * Each list is tagged with its page position, so a row click can look the session up again through
 * getRows and open it in the owning fragment. setEntries swaps in new entry states. Because
 * getItemPosition always returns POSITION_NONE, every page is then rebuilt.
 */
package au.com.welvavan.evie.Core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.store.Entry;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.Pridwinprep.pridwinprep.R;

// one list per page, tagged with its position; a row opens its item, a visited entry is ticked
public abstract class EntryPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    protected final BaseLayoutFragment owner;
    /**
     * Entry states keyed by module id. Until setEntries is called this is null and no row shows a
     * tick.
     */
    private HashMap<Integer, Entry> entries;

    protected EntryPagerAdapter(BaseLayoutFragment owner) {
        this.owner = owner;
    }

    protected abstract ArrayList<Session> getRows(int position);

    public void setEntries(HashMap<Integer, Entry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppConfig config = AppConfig.getInstance(container.getContext());
        ArrayList<String> lines = new ArrayList<>();
        for (Session row : getRows(position)) {
            Entry entry = entries == null ? null : entries.get(row.getModuleId());
            String time = SessionFormatter.formatTime(row.getTemplateId(), row.getModuleId(), config);
            // For example, a visited session with a time gives a tick, the title, then the time on
            // a new line. An empty time adds no newline.
            lines.add((entry != null && entry.visited ? "\u2713 " : "") + config.getString(row.getTemplateId(), row.getModuleId(), 1)
                    + (time.length() == 0 ? "" : "\n" + time));
        }
        ListView list = new ListView(container.getContext());
        list.setTag(position);
        list.setAdapter(new ArrayAdapter<>(container.getContext(), R.layout.list_1l, lines));
        list.setOnItemClickListener(this);
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Session row = getRows((Integer) parent.getTag()).get(position);
        owner.openItem(row.getTemplateId(), row.getModuleId(), null);
    }
}
