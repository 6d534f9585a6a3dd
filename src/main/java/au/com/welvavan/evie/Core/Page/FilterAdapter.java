/*
 * Adapter for SearchableListFragment. It reads the owner's listItems, or filteredItems while
 * filtering is true, so the fragment switches lists by flipping the flag and calling
 * notifyDataSetChanged. Each row shows the title, coloured by its highlight flag, the subtitle and
 * detail on two lines, and a thumbnail.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ListItem;

import com.squareup.picasso.Picasso;

import za.co.Pridwinprep.pridwinprep.R;

class FilterAdapter extends BaseAdapter {

    final SearchableListFragment owner;
    /**
     * Must only be set true after filteredItems has been assigned, because getCount and getView
     * read that list whenever the flag is on.
     */
    public boolean filtering = false;
    private int titleColour;
    private int defaultColour;
    String imageBaseUrl;

    public FilterAdapter(SearchableListFragment fragment) {
        owner = fragment;
        titleColour = AppConfig.getInstance(owner.getActivity()).getColor(11);
        defaultColour = owner.getActivity().getResources().getColor(R.color.textDefault);
        imageBaseUrl = AppConfig.getInstance(owner.getActivity()).getImageBaseUrl();
    }

    @Override
    public int getCount() {
        return filtering ? owner.filteredItems.size() : owner.listItems.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so the position is the only way to identify a
     * row.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_t2l, null);
        }

        ListItem item = filtering ? owner.filteredItems.get(position) : owner.listItems.get(position);

        TextView title = (TextView) convertView.findViewById(R.id.list_title);
        title.setText(item.title);
        title.setTextColor(item.highlighted ? titleColour : defaultColour);

        TextView description = (TextView) convertView.findViewById(R.id.list_subtitle);
        description.setText(item.subtitle + "\n" + item.detail);

        ImageView img = (ImageView)convertView.findViewById(R.id.list_image);
        // Cancels any pending load for a recycled view and resets it to the blank image, so a
        // previous row's picture cannot land on this row.
        Picasso.get().cancelRequest(img);
        img.setImageResource(R.drawable.blank_thumbnail);
        if(item.image != null && item.image.length() > 0) {
            // The thumbnail URL is the base plus "t_" plus the name; for example, "photo.jpg"
            // becomes base + "t_photo.jpg". A null or empty name keeps the blank image.
            Picasso.get().load(
                    imageBaseUrl + "t_" + item.image
            ).into(img);
        }

        return convertView;
    }
}
