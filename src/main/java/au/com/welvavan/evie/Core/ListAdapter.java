/*
 * Adapts a list of sessions to a ListView, drawing each row with ItemViewFactory in display type
 * 101 and using the module id as the row id.
 */
package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class ListAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<Session> items = new ArrayList<>();

    public ListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<Session> items) {
        // A null list becomes an empty one, so getCount never sees null.
        this.items = items == null ? new ArrayList<Session>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getModuleId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on each call. When the factory gives null, a bare list item layout
        // stands in.
        View row = ItemViewFactory.createView(activity, activity.getLayoutInflater(), items.get(position), 101);
        return row != null ? row : activity.getLayoutInflater().inflate(R.layout.core_list_item, parent, false);
    }
}
