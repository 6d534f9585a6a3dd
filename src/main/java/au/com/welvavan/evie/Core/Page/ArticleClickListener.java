/*
 * Opens the tapped feed article by its row index.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.AdapterView;

class ArticleClickListener implements AdapterView.OnItemClickListener {

    final FeedListFragment owner;

    ArticleClickListener(FeedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int row = position - owner.listView.getHeaderViewsCount();
        // Taps on a header give a negative row and are ignored. With one header, position 3 opens
        // article 2.
        if (row >= 0) {
            owner.openArticle(row);
        }
    }
}
