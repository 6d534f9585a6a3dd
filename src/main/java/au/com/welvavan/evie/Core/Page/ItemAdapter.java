/*
 * Adapter over FeedListFragment.articles. It reads showImages, showAuthor, showDate and dateFormat
 * from the owner on every getView call. New rows use the thumbnail layout when showImages is on,
 * and recycled rows keep the layout they were inflated with.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import au.com.welvavan.evie.Models.AppLog;

import com.pkmmte.pkrss.Article;
import com.squareup.picasso.Picasso;

import za.co.Pridwinprep.pridwinprep.R;

class ItemAdapter extends BaseAdapter {

    final FeedListFragment owner;

    ItemAdapter(FeedListFragment fragment) {
        owner = fragment;
    }

    @Override
    public int getCount() {
        return owner.articles.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Article feed = owner.articles.get(position);

        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(owner.showImages ? R.layout.list_t3lr : R.layout.list_3lr, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.list_title);
        title.setText(feed.getTitle());

        TextView description = (TextView) convertView.findViewById(R.id.list_subtitle);
        description.setEllipsize(TextUtils.TruncateAt.END);

        // Description
        if(owner.showAuthor) {
            description.setLines(3);
            description.setMaxLines(3);
            description.setText("By " + feed.getAuthor() + "\n" + Html.fromHtml(feed.getDescription()));
        } else {
            description.setLines(2);
            description.setMaxLines(2);
            String descriptionString = feed.getDescription().toString();

            // replace img tags and <a>-wrapped img tags
            String descriptionWithoutImg = descriptionString.replaceAll("<a[^>]*><img[^>]*>|<img[^>]*>|</img>", "");


            description.setText(Html.fromHtml(descriptionWithoutImg));
        }


        TextView dayLabel = (TextView) convertView.findViewById(R.id.list_right);

        if(owner.showDate) {

            try {
                // A failure while building or formatting the date is swallowed and no date is
                // written.
                Date rssDate = new Date(feed.getDate());
                dayLabel.setText(owner.dateFormat.format(rssDate));
            } catch (Exception e) {
                // we will just leave label blank
            }

        } else {
            // GONE rather than empty text, so the label takes no room when dates are off.
            dayLabel.setVisibility(View.GONE);
        }


        if(owner.showImages) {
            ImageView img = (ImageView) convertView.findViewById(R.id.list_image);
            // Cancels any pending load on the recycled view and resets it to blank. A null image
            // then throws inside the try, which leaves the blank in place.
            Picasso.get().cancelRequest(img);
            img.setImageResource(R.drawable.blank_thumbnail);

            try {

                AppLog.debug(feed.getImage().toString());
                Picasso.get().load(feed.getImage().toString()).into(img);

            } catch (Exception e) {
                // we will just leave image blank
            }
            

        }
        return convertView;
    }
}
