/*
 * Builds a detail page whose rows come from the template's item configuration. buildPage wraps the
 * content layout in a ListBuilder and adds an optional top view. It then calls buildContent, which
 * may insert one interactive session button before buildSections walks each configured section.
 * buildSections dispatches on each item's source type: it either adds text, titles, subtitles or
 * images from module strings directly, or hands off to helper methods for linked items, actions,
 * module buttons, template items and tagged items. addSectionRows reuses buildSections for a child
 * item, and updateHeaderButtons tints the header button with a tick when a cached value exists for
 * this page.
 */
package au.com.welvavan.evie.Core.Page;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.content.ContentItem;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;

import za.co.Pridwinprep.pridwinprep.R;

public class SessionButtonPage extends BaseContentPage {

    protected ListBuilder listLayout;

    @Override
    protected void updateHeaderButtons() {
        super.updateHeaderButtons();
        if(headerButton != null) {
            CacheStore cacheStore = new CacheStore(getContext());
            // Only an entry that exists for this page's key and has a non-empty value triggers the
            // tick.
            CacheEntry existingEntry = cacheStore.get(CacheStore.keyFor(this,2),2);
            if(existingEntry != null && !TextUtils.isEmpty(existingEntry.value)) {
                // Assumes the header button's first child is an ImageView.
                ImageView tickView = (ImageView) headerButton.getChildAt(0);
                tickView.setImageBitmap(BitmapUtils.tint(getActivity(),
                        R.drawable.icon_tick,
                        AppConfig.getInstance(getActivity()).getColor(8)));
            }
        }
    }

    @Override
    public void buildPage(RelativeLayout pageLayout) {
        super.buildPage(pageLayout);

        listLayout = new ListBuilder(getActivity(), contentLayout);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View topView = getTopView();
        if(topView != null) {
            listLayout.addHeaderView(topView);
        }

        // The target Session is built from the page's module and template ids, so module strings
        // in the rows resolve against this page.
        buildContent(inflater, listLayout, pageConfig, new Session(pageConfig.moduleId, pageTemplateId));

        if (listLayout.headerAdded)
        {
            // The floating button is added only when some header row exists and no view is cached
            // under 550, the key buildContent uses for its interactive session button.
            if (findCachedView(550) == null) {
                addFloatingButton(pageLayout);
            }
        }

        if(animateOnLoad)
        {
            contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.table_layout));
            // Reset so the layout animation applies only on the first build.
            animateOnLoad = false;
        }
    }

    public void buildContent(LayoutInflater inflater, ListBuilder listBuilder, ItemRef itemConfig, Session targetItem) {

        AppConfig appConfig = AppConfig.getInstance(getActivity());

        // Only template 22 looks for linked items, and the button is added only when exactly one
        // is found; zero or several linked items add nothing here.
        if(getTemplateId() == 22) {
            ArrayList<Session> matchingSessions;

            matchingSessions = DataStore.getLinkedItems(getActivity(), getTemplateId(), getModuleId(), 550);

            if(matchingSessions != null && matchingSessions.size() == 1) {
                ViewGroup interactiveSessionButton = (ViewGroup) inflater.inflate(R.layout.interactive_session_button, null);
                // The tag carries the linked session's module id, and caching the view under 550
                // lets buildPage detect that it exists.
                interactiveSessionButton.setTag(matchingSessions.get(0).getModuleId());
                cacheView(550, interactiveSessionButton);
                TextView header = (TextView) interactiveSessionButton.findViewById(R.id.is_button_header);
                header.setTextColor(appConfig.getColor(11));

                listBuilder.startSection();
                listBuilder.addRow(interactiveSessionButton);
                listBuilder.endSection();
                // Set so buildPage knows a header row was added.
                listBuilder.headerAdded = true;
            }
        }

        buildSections(inflater,listBuilder,itemConfig,appConfig,targetItem, true);
    }

    public void buildSections(LayoutInflater inflater, ListBuilder listBuilder, ItemRef itemConfig, AppConfig appConfig, Session targetItem, boolean wrapInSection) {
        boolean doWrapInSection=wrapInSection;
        // Each inner list is one section; when wrapInSection is true, each section gets its own
        // start and end pair.
        for(ArrayList<ItemConfig> section : itemConfig.sections) {
            if(doWrapInSection){
                listBuilder.startSection();
            }
            for (ItemConfig itemEntry: section) {
                // The source type selects the kind of row; unrecognised types reach default and
                // add nothing.
                int action=itemEntry.sourceType;
                switch(action){
                    case 100:
                        // The display type chooses how the module string at targetId is shown: 102
                        // and 103 both give a subtitle, and unknown display types add nothing.
                        switch(itemEntry.displayType){
                            case 100:
                                listBuilder.addText(appConfig.getModuleString(targetItem.getTemplateId(),targetItem.getModuleId(),itemEntry.targetId),false,true);
                                break;
                            case 101:
                                listBuilder.addTitle(appConfig.getModuleString(targetItem.getTemplateId(), targetItem.getModuleId(), itemEntry.targetId), true);
                                break;
                            case 102:
                            case 103:
                                listBuilder.addSubtitle(appConfig.getModuleString(targetItem.getTemplateId(), targetItem.getModuleId(), itemEntry.targetId));
                                break;
                            case 104:
                                listBuilder.addImage(SessionButtonPage.this, appConfig.getModuleString(targetItem.getTemplateId(), targetItem.getModuleId(), itemEntry.targetId));
                                break;
                        }
                        break;
                    case 101:
                    case 110:
                        addItemsForType(listBuilder,itemEntry,inflater,targetItem);
                        // continue skips the split-item check after the switch; only types 100 and
                        // 102 reach that check, through break.
                        continue;
                    case 102:
                        // Adds no row itself but still reaches the split-item check below.
                        break;
                    case 103:
                        listBuilder.addText(appConfig.getString(itemEntry.targetId), false, false);
                        continue;
                    case 104:
                        addActionItems(listBuilder,inflater, itemEntry,appConfig,targetItem);
                        continue;
                    case 105:
                        listBuilder.addDivider();
                        continue;
                    case 106: {
                        addModuleButtons(listBuilder, appConfig, inflater, targetItem);
                        continue;
                    }
                    case 108:
                        addTemplateItem(listBuilder, itemEntry,appConfig,inflater,targetItem);
                        continue;
                    case 111:
                        addTaggedItems(listBuilder, itemEntry,appConfig,inflater,targetItem);
                        continue;
                    default: continue;
                }
                // Only reached for item types 100 and 102.
                if(itemEntry.displayType == 100) {
                    // For example, source type 100 with display type 100 adds a text row and then
                    // the split items, while source type 102 with display type 100 adds only the
                    // split items.
                    addSplitItems(listBuilder, inflater, appConfig, targetItem);
                }
            }
            if(doWrapInSection){
                listBuilder.endSection();
            }
        }
    }

    // one child item drawn with the rows of its own template's sections
    void addSectionRows(LayoutInflater inflater, ListBuilder listBuilder, ItemRef itemConfig, ContentItem item) {
        // Each section is wrapped, and strings resolve against the child item's ids rather than
        // the page's.
        buildSections(inflater, listBuilder, itemConfig, AppConfig.getInstance(getActivity()),
                new Session(item.getModuleId(), item.getTemplateId()), true);
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

}
