/*
 * Adapts NotificationsPage's notification list into rows showing a title, a formatted date, an
 * unread badge and a thumbnail, reading the list, date format, image base URL and context straight
 * from the page. The page must fill those fields before setting this adapter, since every row
 * dereferences them.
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
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.NotificationItem;

import com.squareup.picasso.Picasso;

import za.co.Pridwinprep.pridwinprep.R;

class NotificationAdapter extends BaseAdapter {

    final NotificationsPage page;

    NotificationAdapter(NotificationsPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return page.notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids are not used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        NotificationItem currentItem = page.notifications.get(i);

        View rowView = convertView;
        // A recycled row is reused when one is given, and a new row is inflated only otherwise.
        if (rowView == null) {
            LayoutInflater mInflater =
                    (LayoutInflater) page.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.list_t2l_tracking, parent, false);
        }

        ((TextView) rowView.findViewById(R.id.list_title)).setText(currentItem.title);
        final ImageView tracking = (ImageView) rowView.findViewById(R.id.list_tracking);

        // A notification counts as read when the boolean stored under KEY_READ_NOTIFICATION_ plus
        // its id is set. INVISIBLE hides the badge but keeps its space, so rows stay aligned.
        if (DeviceUtils.getBoolean(page.context, "KEY_READ_NOTIFICATION_" + currentItem.id)) {
            tracking.setVisibility(View.INVISIBLE);
        } else {
            tracking.setVisibility(View.VISIBLE);
            tracking.setImageResource(R.drawable.new_alerts_icon);
        }
        ((TextView) rowView.findViewById(R.id.list_subtitle)).setText(page.dateFormat.format(currentItem.date));

        String imageName = null;
        // Image type 2 names its own image; otherwise a non-zero module id looks up that item's
        // image, and module 0 gets no image.
        if (currentItem.imageType == 2) {
            imageName = currentItem.imageName;
        } else if (currentItem.moduleId != 0) {
            imageName = AppConfig.getInstance(page.getActivity()).getImageName(currentItem.moduleId, currentItem.itemId, 1);
        }

        final ImageView thumbView = (ImageView) rowView.findViewById(R.id.list_image);
        // Any pending load for this recycled ImageView is cancelled and the placeholder set first,
        // so a previous row's image cannot land on this one.
        Picasso.get().cancelRequest(thumbView);
        thumbView.setImageResource(R.drawable.blank_thumbnail);

        if (imageName != null && imageName.length() > 0) {
            // Thumbnails are fetched from the base URL with a t_ prefix on the file name.
            Picasso.get().load(page.imageBaseUrl + "t_" + imageName).into(thumbView);
        }

        return rowView;
    }
}
