/*
 * Layers content pages on BaseLayoutFragment as a chain of overridable steps. Many methods only
 * forward to the next step or to the parent, so a subclass can override one link, such as
 * buildSubheader or fetchSessionData, and keep the rest. Layout runs from bindLayout through
 * buildLayout to setupLayout, which creates the scroll body once. It then goes through buildPage
 * and initView to initLayout, which animates the list the first time, records the body views in
 * populate and hides loading. The class also shares a page's title and text, shows submit results
 * as toasts and opens the notes of the page or one of its time slots.
 */
package au.com.welvavan.evie.Core.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.pages.CalendarPage;

import java.util.ArrayList;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class BaseContentPage extends BaseLayoutFragment {

    public final PageInfo pageInfo = new PageInfo();
    public int pageId;
    public View headerView;
    public int subheaderId;
    public ViewGroup listView;
    public ViewGroup listLayout;
    public ViewGroup contentContainer;
    public ViewGroup headerButton;
    public ItemRef pageConfig;
    public int pageTemplateId;
    public boolean animateList = true;
    public ViewGroup favouritesView;
    public ViewGroup notesView;
    public View optionsView;
    protected ItemRef templateRef;
    protected int headerId;
    protected int containerId;
    protected View titleBar;
    protected ViewGroup bodyLayout;
    protected LinearLayout commentsLayout;
    protected LinearLayout attendedLayout;

    /**
     * Copies the template and module ids into the public fields before the parent builds the
     * content. pageConfig and templateRef both refer to templateInfo, so setting
     * pageConfig.moduleId also changes templateInfo.
     */
    @Override
    protected View buildContent(LayoutInflater inflater) {
        pageInfo.type = getTemplateId();
        pageId = getModuleId();
        pageConfig = templateInfo;
        pageConfig.moduleId = getModuleId();
        pageTemplateId = getTemplateId();
        templateRef = templateInfo;
        View content = super.buildContent(inflater);
        // headerView stays null when the parent made no header image.
        headerView = headerImage == null ? null : headerImage.getView();
        return content;
    }

    @Override
    protected void addDefaultSubheader() {
        // The subheader goes into the content layout, and the current last view id is kept as both
        // subheaderId and headerId before it is built.
        container = contentLayout;
        subheaderId = lastViewId;
        headerId = lastViewId;
        buildSubheader();
        // Only a subheader that was actually attached becomes the anchor for later views and gets
        // the long-press share listener.
        if (subheader != null && subheader.getParent() != null) {
            lastViewId = subheader.getId();
            subheader.setOnLongClickListener(new SubheaderShareListener(this));
        }
    }

    /**
     * buildSubheader, createSubheader and setHeaderText each pass on to the next, ending in the
     * parent's createSubheader.
     */
    protected void buildSubheader() {
        createSubheader();
    }

    protected void createSubheader() {
        setHeaderText();
    }

    protected void setHeaderText() {
        super.createSubheader();
    }

    @Override
    protected void loadHeaderImage(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        setupHeaderImage(mainContent, headerImage, topMargin);
    }

    protected void setupHeaderImage(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        super.loadHeaderImage(mainContent, headerImage, topMargin);
    }

    /**
     * The overload with a name loads an injected header image instead.
     */
    public void setupHeaderImage(
            RelativeLayout mainContent, ScalableImageView headerImage, int topMargin, String name
    ) {
        loadInjectedHeaderImage(mainContent, headerImage, topMargin, name);
    }

    @Override
    public void bindLayout(RelativeLayout layout) {
        buildLayout(layout);
    }

    public void buildLayout(RelativeLayout layout) {
        setupLayout(layout);

        buildPage(layout);
    }

    protected void setupLayout(RelativeLayout layout) {
        // The scroll body is created only once and reused on later binds; listView, listLayout and
        // contentContainer all refer to that same view.
        if (listView == null) {
            listView = ListBuilder.addScrollBody(layout, lastViewId, bannerViewId);
            listLayout = listView;
            contentContainer = listView;
        }
    }

    public void buildPage(RelativeLayout layout) {
        initView(layout);
    }

    public void initView(RelativeLayout layout) {
        initLayout(layout);
    }

    public void initLayout(RelativeLayout layout) {
        // The table animation plays on the first layout only.
        if (animateList) {
            listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateList = false;
        }
        // populate records the body views first; onSetupComplete then hides loading by default.
        populate(layout);
        onSetupComplete();
    }

    // the list the page's sections go into, and the scroll view around it
    public void populate(RelativeLayout layout) {
        bodyLayout = listView;
        // Cast to View because getParent returns a ViewParent.
        titleBar = (View) listView.getParent();
        containerId = layout.getId();
    }

    protected void onSetupComplete() {
        hideLoading();
    }

    // detail pages show the action bar (notes, bookmark, comments) at the top of their list
    protected boolean isDetailPage() {
        return false;
    }

    protected View getTopView() {
        // Only detail pages get an action bar, and others return null; the header buttons are
        // updated either way.
        View actionBar = isDetailPage() ? createActionBar() : null;
        updateHeaderButtons();
        return actionBar;
    }

    protected void updateHeaderButtons() {
        headerButton = notesGroup;
    }

    // a floating copy of the bookmark button, which stays in reach when the action bar scrolls away
    public void addFloatingButton(ViewGroup layout) {
        // Nothing is added when the page has no bookmark group.
        if (favouritesGroup == null) {
            return;
        }
        // A 48dp square with 16dp margins, pinned to the bottom right: at density 2 that is a 96px
        // button 32px from the edges.
        int size = DeviceUtils.dpToPx(48, getActivity());
        int margin = DeviceUtils.dpToPx(16, getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        ImageView button = new ImageView(getActivity());
        button.setImageResource(R.drawable.icon_bookmark);
        button.setOnClickListener(new ImageClickListener(this));
        layout.addView(button, params);
    }

    public View createActionBar() {
        return getActionBarView();
    }

    protected void onShare() {
        AppConfig config = AppConfig.getInstance(getActivity());
        // Shares config strings 1 and 2 of this page as the title and the body.
        share(
                config.getString(getTemplateId(), getModuleId(), 1),
                new String[]{config.getString(getTemplateId(), getModuleId(), 2)}
        );
    }

    public void share(String title, String[] lines) {
        // A null title counts as empty, and each non-empty line goes on its own line after it.
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (lines != null) {
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) continue;
                // A newline goes only between parts, so a null title with lines a and b gives a, a
                // newline, then b.
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
        }
        // Nothing is shared when the title and every line are empty.
        if (text.length() == 0) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title, which may be null, serves as both the subject and the chooser heading.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, title));
    }

    protected View createView(LayoutInflater inflater) {
        return buildContent(inflater);
    }

    @Override
    protected boolean hasHeader() {
        return shouldShowHeader();
    }

    protected boolean shouldShowHeader() {
        return super.hasHeader();
    }

    @Override
    protected void fetchStatus() {
        fetchSessionData();
    }

    protected void fetchSessionData() {
        super.fetchStatus();
    }

    // a status reply; the comments layout stands in for the action bar's comments group
    protected void onDataLoaded(JSONObject data) {
        // Set only when empty, so an action bar's existing comments group takes precedence over
        // commentsLayout.
        if (commentsGroup == null) {
            commentsGroup = commentsLayout;
        }
        handleStatusResponse(data);
    }

    @Override
    protected void showCommentsBadge(int count, boolean unread) {
        // Routed through setComments so a subclass can override it; the flag is passed on to the
        // parent in the unread position.
        setComments(count, unread);
    }

    protected void setComments(int count, boolean enabled) {
        super.showCommentsBadge(count, enabled);
    }

    protected void showIfIdle() {
        showLoading();
    }

    protected void hideIfIdle() {
        hideLoading();
    }

    protected void showSubmitResult(int result) {
        AppConfig config = AppConfig.getInstance(getActivity());
        // Only 200 counts as success; any other code shows the error message.
        Toast.makeText(getActivity(), config.getText(result == 200 ? AppLog.SUBMIT_SUCCESS_MESSAGE
                : AppLog.SUBMIT_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
    }

    public void onSubmitResult(int result) {
        showSubmitResult(result);
    }

    public void showLoading(String message) {
        showLoading();
    }

    public void openModule(int templateId, int moduleId, Object extras) {
        openItem(templateId, moduleId, extras);
    }

    // the notes of this page, or of its time slot (template 24) with the given id
    public void addNote(int slotId) {
        // For example, slot 0 reads this page's own template and module, while slot 57 reads
        // template 24, module 57.
        int templateId = slotId == 0 ? getTemplateId() : 24;
        int moduleId = slotId == 0 ? getModuleId() : slotId;
        CalendarPage notes = new CalendarPage();
        // The new page receives the cached items for those ids, the same 2, and config value 1 for
        // them, then is pushed at this page's nesting level.
        notes.configure(CacheStore.getItems(templateId, moduleId, 2), 2,
                AppConfig.getInstance(getActivity()).getValue(templateId, moduleId, 1));
        getPageModel().pushPage(notes, nestingLevel, true);
    }

    /**
     * The addConfigRow and addSessionRows overloads are public names for the parent's row
     * builders, chosen by argument list.
     */
    public void addConfigRow(ListBuilder list, ItemConfig item, LayoutInflater inflater, Session session) {
        // A null item adds no rows.
        if (item != null) {
            addItemsForType(list, item, inflater, session);
        }
    }

    public void addConfigRow(ListBuilder list, ItemConfig item, AppConfig config, LayoutInflater inflater,
                             Session session, boolean includeTrailer) {
        addPictureItem(list, item, config, inflater, session, includeTrailer);
    }

    public void addSessionRows(ListBuilder list, LayoutInflater inflater, View.OnClickListener listener,
                               ArrayList<Session> sessions) {
        addThumbnailItems(list, inflater, listener, sessions);
    }

    public void addSessionRows(ListBuilder list, LayoutInflater inflater, View.OnClickListener listener,
                               ArrayList<Session> sessions, String mapping) {
        addMappedItems(list, inflater, listener, sessions, mapping);
    }

    public void addSessionRows(ListBuilder list, AppConfig config, LayoutInflater inflater, Session session,
                               ArrayList<Session> sessions) {
        addButtons(list, config, inflater, session, sessions);
    }
}
