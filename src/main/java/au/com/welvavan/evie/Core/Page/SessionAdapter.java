/*
 * Feeds SessionListPage's list view with one text row per entry in owner.sessions, showing the
 * session name.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import za.co.Pridwinprep.pridwinprep.R;

class SessionAdapter extends BaseAdapter {
    final SessionListPage owner;

    SessionAdapter(SessionListPage owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // The owner's field is read on every call, so the adapter follows parseSessions when it
        // replaces the list.
        return owner.sessions.size();
    }

    @Override
    public Object getItem(int itemIdx) {
        // getItem and getItemId carry no data; rows are matched to sessions by position.
        return null;

    }

    @Override
    public long getItemId(int itemIdx) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null)
            view = ((LayoutInflater) owner.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_1l, null);

        // The cast requires list_1l's root view to be a TextView.
        TextView sessionView = (TextView) view;
        sessionView.setText(owner.sessions.get(position).name);
        return view;
    }
}
