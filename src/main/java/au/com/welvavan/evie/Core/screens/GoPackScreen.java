/*
 * Content page that renders an intro HTML block, then each item as a section header followed by
 * its child sessions. For template 605 it adds a second HTML block, plus two link rows built from
 * configured titles and images. The GoPackItem list and the images array are filled in parallel,
 * so row i uses images[i]. A no-data message appears only when nothing was added and no view is
 * cached under 550.
 */
package au.com.welvavan.evie.Core.screens;

import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.gopack.GoPackItem;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class GoPackScreen extends BaseContentPage {

    private ArrayList<GoPackItem> listItems;

    @Override
    public void bindLayout(RelativeLayout layout) {
        AppConfig config = AppConfig.getInstance(getActivity());
        super.bindLayout(layout);

        ListBuilder builder = new ListBuilder(getActivity(), listLayout);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Rebuilt on every bind, so binding again does not duplicate the link rows.
        listItems = new ArrayList<>();

        String[] images = new String[2];
        images[0] = AppConfig.getInstance(getContext()).getString(AppLog.GOPACK_LOCATION_IMAGE);
        images[1] = AppConfig.getInstance(getContext()).getString(AppLog.GOPACK_UPDATE_IMAGE);

        // Each item's key is the event code plus a fixed suffix, so values are kept per event; the
        // order of these two adds must match images[0] and images[1].
        listItems.add(new GoPackItem(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.GOPACK_LOCATION_TITLE), config.eventCode + "_GoPackLoc"));
        listItems.add(new GoPackItem(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.GOPACK_UPDATE_TITLE), config.eventCode + "_GoPackUpdate"));

        refreshLinkedCounts();

        SessionAttendance.track(getActivity(), 602);

        builder.begin();
        builder.addHtml(this, config.getItemValue(this, 3));

        for (Session item : items) {
            builder.addSectionHeader(config.getItemValue(item, 1), false, true);
            for (Session child : item.children) {
                builder.addSession(child, true, true);
            }
        }

        if (getTemplateId() == 605) {
            builder.addHtml(this, config.getItemValue(this, 4));

            // i walks images alongside listItems, so the two lists must keep the same length and
            // order.
            int i = 0;
            for (GoPackItem listItem : listItems) {
                builder.addLinkRow(inflater, listItem.getTitle(), listItem.getValue(), images[i], new GoPackItemClickListener(this, listItem));
                i++;
            }
        }
        builder.end();

        if (getTemplateId() == 605) {
            builder.addBottomPadding();
        }

        if (builder.isEmpty) {
            if (findCachedView(550) == null) {
                showNoDataMessage(layout);
            }
        }

        // The flag is cleared after one use, so the layout animation plays only on the first bind.
        if (animateOnLoad) {
            listLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateOnLoad = false;
        }
    }
}
