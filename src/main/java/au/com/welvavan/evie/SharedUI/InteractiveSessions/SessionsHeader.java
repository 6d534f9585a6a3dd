/*
 * Builds a vertical block in code with a title line and a detail line on a configured background
 * colour. Callers add the result of getView to their own layout and fill in the text through the
 * two setters. Both text lines share one configured colour.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;

// the coloured title block at the top of the interactive sessions app
public class SessionsHeader {

    private final LinearLayout view;
    private final TextView title;
    private final TextView detail;

    public SessionsHeader(Context context, RelativeLayout.LayoutParams params) {
        int padding = DeviceUtils.dpToPx(16, context);
        // Configuration colour 9 is used for both text lines and colour 8 for the background; both
        // come from the same AppConfig instance.
        int colour = AppConfig.getInstance(context).getColor(9);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(params);
        // The same 16 dp value, converted to pixels for this screen, pads all four sides.
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(AppConfig.getInstance(context).getColor(8));
        title = new TextView(context);
        title.setTextSize(22F);
        title.setTextColor(colour);
        view.addView(title);
        detail = new TextView(context);
        detail.setTextColor(colour);
        view.addView(detail);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDetail(String text) {
        detail.setText(text);
        // A null or empty detail sets the line to GONE, so it takes no space and the block shrinks
        // to just the title; any text makes it visible again.
        detail.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return view;
    }
}
