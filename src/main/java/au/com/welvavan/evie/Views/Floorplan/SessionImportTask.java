/*
 * Background task that marks each floorplan location as selected when its session has been
 * visited, then hands the states to the search adapter. doInBackground loads attendance for each
 * location's item id with the given template id and writes the result into the shared
 * LocationState objects. onPostExecute then passes a list of those same objects to
 * setSelectedLocations on the UI thread.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.content.LocationState;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;

import java.util.ArrayList;
import java.util.HashMap;

class SessionImportTask extends AsyncTask<Void, Void, ArrayList<LocationState>> {
    final FloorplanSearch search;
    private final Context context;
    private final HashMap<Integer, LocationState> pagesById;
    private final int templateId;

    SessionImportTask(FloorplanSearch search, Context context, HashMap<Integer, LocationState> pagesById, int templateId) {
        this.search = search;
        // Holds the application context, so the task keeps no reference to an activity through
        // this field while it runs.
        this.context = context.getApplicationContext();
        this.pagesById = pagesById;
        this.templateId = templateId;
    }

    @Override
    protected ArrayList<LocationState> doInBackground(Void... params) {
        for (LocationState state : pagesById.values()) {
            state.selected = SessionAttendance.load(context, new Session(state.itemId, templateId)).visited;
        }
        return new ArrayList<>(pagesById.values());
    }

    @Override
    protected void onPostExecute(ArrayList<LocationState> states) {
        search.adapter.setSelectedLocations(states);
    }
}
