package au.com.welvavan.evie.Core.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.data.SubmitListener;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class BaseContentPage extends BaseLayoutFragment {

    public final PageInfo pageInfo = new PageInfo();
    public int pageId;
    public View headerView;
    public int subheaderId;
    public ViewGroup listView;
    public boolean animateList = true;
    public ViewGroup favouritesView;
    public ViewGroup notesView;
    public View optionsView;

    public void init(ItemRef template, int moduleId, SubmitListener listener) {
        setup(template, moduleId, listener);
    }

    public void setStackId(int stackId) {
        setNestingLevel(stackId);
    }

    @Override
    protected View buildContent(LayoutInflater inflater) {
        pageInfo.type = getTemplateId();
        pageId = getModuleId();
        View content = super.buildContent(inflater);
        headerView = headerImage == null ? null : headerImage.getView();
        return content;
    }

    @Override
    protected void addDefaultSubheader() {
        container = contentLayout;
        subheaderId = lastViewId;
        createSubheader();
        if (subheader != null && subheader.getParent() != null) {
            lastViewId = subheader.getId();
            subheader.setOnLongClickListener(new SubheaderShareListener(this));
        }
    }

    protected void createSubheader() {
        super.addDefaultSubheader();
    }

    @Override
    protected void loadHeaderImage(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        setupHeaderImage(mainContent, headerImage, topMargin);
    }

    protected void setupHeaderImage(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        super.loadHeaderImage(mainContent, headerImage, topMargin);
    }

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
        listView = ListBuilder.addScrollBody(layout, lastViewId, bannerViewId);

        buildPage(layout);
    }

    public void buildPage(RelativeLayout layout) {
        initLayout(layout);
    }

    public void initLayout(RelativeLayout layout) {
        if (animateList) {
            listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));
            animateList = false;
        }
    }

    public View createActionBar() {
        return getActionBarView();
    }

    protected void onShare() {
        AppConfig config = AppConfig.getInstance(getActivity());
        share(
                config.getString(getTemplateId(), getModuleId(), 1),
                new String[]{config.getString(getTemplateId(), getModuleId(), 2)}
        );
    }

    public void share(String title, String[] lines) {
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (lines != null) {
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) continue;
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
        }
        if (text.length() == 0) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, title));
    }

    public void showEmptyState(ViewGroup parent) {
        showNoDataMessage(parent);
    }
}
