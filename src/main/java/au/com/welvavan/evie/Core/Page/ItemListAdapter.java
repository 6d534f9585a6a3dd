/*
 * Supplies the rows for ItemListPage's list view by reading owner.listItems and owner.config on
 * every call. That means the owner's list must stay current for the positions the view asks for.
 * Row text comes from config fields looked up by each item's template and module ids. The layout
 * depends on owner.moduleId: module 76 gets a bullet row, and every other module gets a title, an
 * optional subtitle and a thumbnail.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Models.content.ContentItem;

import za.co.Pridwinprep.pridwinprep.R;

class ItemListAdapter extends BaseAdapter {

    /**
     * The owner supplies the items, config, paddings and image loader used by getView.
     */
    final ItemListPage owner;

    ItemListAdapter(ItemListPage owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.listItems.size();
    }

    @Override
    public Object getItem(int itemIdx) {
        // getItem returns null and getItemId returns 0 for every position, so click handling has
        // to look items up in owner.listItems by position.
        return null;

    }

    @Override
    public long getItemId(int itemIdx) {
        return 0;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The position indexes the owner's list directly, so it must be below getCount's value.
        ContentItem item = owner.listItems.get(position);


        // module 76 is shown as a question list with a "Q" bullet
        if (owner.moduleId == 76) {

            // The branch depends only on owner.moduleId, not on the item. While that id stays the
            // same, a recycled view always comes from this same layout.
            if (view == null)
                view = ((LayoutInflater) owner.getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_bulletpoint, parent, false);

            TextView text = (TextView) view.findViewById(R.id.generic_bulletpoint_right);
            text.setText(owner.config.getField(item.getTemplateId(), item.getModuleId(), 1));
            text = (TextView) view.findViewById(R.id.generic_bulletpoint_left);
            text.setText("Q");
            text.setTextColor(owner.config.getColor(11));
            return view;
        }

        TextView text;
        if (view == null)
            view = ((LayoutInflater) owner.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_t2l, null);

        text = (TextView) view.findViewById(R.id.list_title);
        text.setText(owner.config.getField(item.getTemplateId(), item.getModuleId(), 1));
        text = (TextView) view.findViewById(R.id.list_subtitle);
        text.setText(owner.config.getField(item.getTemplateId(), item.getModuleId(), 2));
        // Both branches set padding and visibility because a recycled row keeps its previous
        // state. An empty subtitle is hidden and the row gets compact vertical padding.
        if (text.getText().length() == 0) {
            view.setPadding(owner.rowPadding, owner.compactPadding, owner.rowPadding, owner.compactPadding);
            text.setVisibility(View.GONE);
        } else {
            view.setPadding(owner.rowPadding, owner.rowPadding, owner.rowPadding, owner.rowPadding);
            text.setVisibility(View.VISIBLE);
        }

        String imageURL = owner.config.getImageName(item.getTemplateId(), item.getModuleId(), 1);
        ImageView icon = (ImageView) view.findViewById(R.id.list_image);
        // Any pending Picasso request for this ImageView is cancelled and the view is reset to the
        // blank thumbnail. This stops a recycled row from showing an earlier row's image.
        Picasso.get().cancelRequest(icon);
        icon.setImageResource(R.drawable.blank_thumbnail);
        // Only non-empty names are loaded, with a "t_" prefix added, so "a.png" is requested as
        // "t_a.png".
        if (imageURL != null && imageURL.length() > 0) owner.imageLoader.displayImage("t_" + imageURL, icon);

        return view;
    }
}
