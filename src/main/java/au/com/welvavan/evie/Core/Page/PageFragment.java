package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionClickAction;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class PageFragment extends BaseLayoutFragment {

    @Override
    public void bindLayout(RelativeLayout layout) {
        FragmentActivity activity = getActivity();
        AppConfig config = AppConfig.getInstance(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        Session page = new Session(moduleId, templateInfo.templateId);

        ListBuilder list = new ListBuilder(activity, layout);

        for (ArrayList<ItemConfig> section : templateInfo.sections) {
            list.beginSection();
            for (ItemConfig entry : section) {
                addEntry(list, entry, config, inflater, page);
            }
            list.endSection();
        }

        if (items != null && items.size() > 0) {
            list.beginSection();
            addThumbnailItems(list, inflater, new SessionClickAction(this, templateInfo.childTemplateId), items);
            list.endSection();
        }

        if (list.isEmpty) {
            showNoDataMessage(layout);
            return;
        }
        list.end();

        if (animateOnLoad) {
            animateOnLoad = false;
            layout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.table_layout));
        }
    }

    private void addEntry(ListBuilder list, ItemConfig entry, AppConfig config, LayoutInflater inflater, Session page) {
        int padding = DeviceUtils.dpToPx(16, getActivity());

        switch (entry.sourceType) {
            case 100: {
                String text = config.getString(page.getTemplateId(), page.getModuleId(), entry.targetId);
                if (entry.displayType == 101) {
                    list.addLabel(text, true, false, padding, -1);
                } else {
                    list.addText(text, new int[]{padding, padding / 2, padding, 0}, padding / 2, -1);
                }
                break;
            }
            case 101:
            case 110:
                addItemsForType(list, entry, inflater, page);
                break;
            case 102:
                addSplitItems(list, inflater, config, page);
                break;
            case 104:
                addActionItems(list, inflater, entry, config, page);
                break;
            case 105:
                list.addDivider();
                break;
            case 106:
                addModuleButtons(list, config, inflater, page);
                break;
            case 108:
                addTemplateItem(list, entry, config, inflater, page);
                break;
            case 111:
                addTaggedItems(list, entry, config, inflater, page);
                break;
        }
    }
}
