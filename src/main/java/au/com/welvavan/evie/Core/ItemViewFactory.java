/*
 * Builds one list row for a session from its configured strings, choosing the subtitle and
 * thumbnail by display type. It returns null when the session has no title or the display type is
 * not 100 to 103, so callers must supply their own fallback row.
 */
package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.Session;

import za.co.Pridwinprep.pridwinprep.R;

public class ItemViewFactory {

    public static View createView(Activity activity, LayoutInflater inflater, Session item, int displayType) {
        AppConfig config = AppConfig.getInstance(activity);
        int templateId = item.getTemplateId();
        int moduleId = item.getModuleId();

        String title = config.getString(templateId, moduleId, 1);
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        String subtitle;
        // Inflated with no parent, so the layout root's layout parameters are not applied until a
        // caller attaches the row.
        View row = inflater.inflate(R.layout.core_list_item, null);
        ImageView image = (ImageView) row.findViewById(R.id.list_image);

        switch (displayType) {
            case 100:
                subtitle = config.getString(templateId, moduleId, 2);
                image.setImageResource(R.drawable.blank_thumbnail);
                break;
            // Type 101 shows the blank thumbnail at once. When an image name is set, Picasso loads
            // the image with the t_ prefix over it.
            case 101: {
                subtitle = config.getString(templateId, moduleId, 2);
                image.setImageResource(R.drawable.blank_thumbnail);
                String imageName = config.getImageName(templateId, moduleId, 1);
                if (!TextUtils.isEmpty(imageName)) {
                    Picasso.get().load(ApiEndpoints.imageBaseUrl + "t_" + imageName).into(image);
                }
                break;
            }
            // Types 102 and 103 share the schedule icon and use the session's formatted time as
            // the subtitle.
            case 102:
            case 103:
                subtitle = SessionFormatter.formatTime(templateId, moduleId, config);
                image.setImageResource(R.drawable.blank_schedule);
                break;
            default:
                return null;
        }

        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        // The subtitle view is only made visible when there is text. Otherwise it keeps its layout
        // default.
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = (TextView) row.findViewById(R.id.list_subtitle);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
