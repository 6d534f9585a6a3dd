/*
 * Builds a filterable list page of content items. It copies the inherited items into its own list
 * and attaches an adapter and a click listener that both receive this page. When nothing was
 * copied, it shows the no-data message instead of rows.
 */
package au.com.welvavan.evie.Core.Page;

import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.content.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class ItemListPage extends FilterableListFragment {

    List<ContentItem> listItems = new ArrayList<>();
    AppConfig config;
    int rowPadding;
    int compactPadding;
    ThumbnailLoader imageLoader;

    @Override
    public void initView(RelativeLayout layout) {
        config = AppConfig.getInstance(getActivity());
        rowPadding = DeviceUtils.dpToPx(12, getActivity());
        compactPadding = DeviceUtils.dpToPx(6, getActivity());
        imageLoader = new ThumbnailLoader();
        // Cleared first so that a second initView call does not append the items twice.
        listItems.clear();
        if (items != null) {
            listItems.addAll(items);
        }
        listView.setAdapter(new ItemListAdapter(this));
        listView.setOnItemClickListener(new ContentItemClickListener(this));
        if (listItems.isEmpty()) {
            showNoDataMessage(null);
        }
    }
}
