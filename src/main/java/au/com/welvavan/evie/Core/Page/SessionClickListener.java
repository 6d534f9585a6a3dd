package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.AdapterView;

// a time slot's bookmark icon (tagged with the slot id) on a session page, or a row of the live session list
class SessionClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    final SessionDetailPage owner;
    final SessionListPage list;

    SessionClickListener(SessionDetailPage owner) {
        this.owner = owner;
        this.list = null;
    }

    SessionClickListener(SessionListPage list) {
        this.owner = null;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        owner.toggleBookmark((Integer) view.getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionItem session = list.sessions.get(position - list.listView.getHeaderViewsCount());
        list.openItem(550, session.sessionId, null);
    }
}
