/*
 * Reloads the saved entry states for one template in the background. It then stores them on the
 * owning page and pushes them into the page's pager adapter, which rebuilds every page.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.store.Entry;

import java.util.HashMap;

// reads the saved entry states again off the main thread and shows the fresh ones
class EntryRefreshTask extends AsyncTask<Void, Void, HashMap<Integer, Entry>> {

    final EntryPagerPage owner;
    private final Context context;
    private final int templateId;

    EntryRefreshTask(EntryPagerPage owner, Context context, HashMap<Integer, Entry> entries, int templateId) {
        this.owner = owner;
        // Only the application context is used for the background load.
        this.context = context.getApplicationContext();
        this.templateId = templateId;
    }

    @Override
    protected HashMap<Integer, Entry> doInBackground(Void... params) {
        return SessionAttendance.loadEntries(context, templateId);
    }

    @Override
    protected void onPostExecute(HashMap<Integer, Entry> result) {
        // onPostExecute runs on the main thread, so the page's map and adapter are updated there.
        owner.entryMap = result;
        owner.pagerAdapter.setEntries(result);
    }
}
