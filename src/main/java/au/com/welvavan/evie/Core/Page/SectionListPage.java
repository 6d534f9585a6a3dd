/*
 * Builds a static sectioned list from the inherited items without any network fetch. For each
 * item, addSectionRows adds rows using the linked template, and a separate spacer group sits
 * between consecutive items. Any exception stops the build and only its message is logged, so the
 * page can be left partly built.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.content.ContentItem;

import za.co.Pridwinprep.pridwinprep.R;

public class SectionListPage extends SessionButtonPage {

    @Override
    public void initView(RelativeLayout view) {

        try {
            setupLayout(view);

            // With no items, nothing is added to the content layout, not even a message.
            if (items != null && items.size() > 0) {
                // Called before the loop that passes linkedTemplateInfo to each addSectionRows
                // call.
                loadLinkedTemplate();

                ListBuilder lb = new ListBuilder(getActivity(), contentLayout);

                LayoutInflater inflater = getActivity().getLayoutInflater();

                int i = 0;
                for (ContentItem item : items) {
                    // The counter is 1-based, so the spacer is skipped after the last item; 3
                    // items get 2 spacers.
                    i++;

                    addSectionRows(inflater, lb, linkedTemplateInfo, item);
                    // a spacer group between consecutive items
                    if (i != items.size()) {
                        lb.beginGroup();
                        lb.addSeparator();
                        lb.addGap();
                        lb.endGroup();
                    }
                }

                // The table animation runs on the first build only.
                if (animateOnLoad) {
                    contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
                    animateOnLoad = false;
                }
            }

        } catch (Exception ex) {
            AppLog.error("Section list not built: " + ex.getMessage());
        }
    }
}
