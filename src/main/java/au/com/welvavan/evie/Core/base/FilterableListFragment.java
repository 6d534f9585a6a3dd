/*
 * Builds a list page with an optional filter bar, a tablet-only parallax header with a
 * navigation-bar overlay, and a search mode, and it filters rows by text and by selected
 * categories. bindLayout creates the list, then the tablet spacer and overlay, and then initView
 * attaches a ListAdapter and reapplies the saved query. filterBySearch swaps the adapter between
 * the full item list and a filtered copy held in extraItems. showSelectedCategories instead sets
 * filterItems and reloads. searchQuery and inSearch survive view rebuilds, so a recreated layout
 * returns to the same search state.
 */
package au.com.welvavan.evie.Core.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ListAdapter;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.content.Category;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.data.FilterItem;
import au.com.welvavan.evie.Views.CategoryPicker;
import au.com.welvavan.evie.Views.ContentListView;
import au.com.welvavan.evie.Views.ListDivider;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class FilterableListFragment extends BaseLayoutFragment {

    public ContentListView listView;
    public ListAdapter adapter;
    protected View headerSpacer;
    protected View headerOverlay;
    protected CategoryPicker categoryPicker;
    protected View categoriesView;
    /**
     * Holds the last query given to filterBySearch. It is kept even when there is no adapter yet,
     * so initView and loadItems can reapply it.
     */
    protected CharSequence searchQuery = "";
    /**
     * setSearchMode sets this to true, and nothing in this file resets it. bindLayout reads it to
     * restore search mode when the view is rebuilt.
     */
    protected boolean inSearch = false;
    boolean animateOnAttach = false;
    public final ListOptions listOptions = new ListOptions();

    @Override
    public void invalidateAdapter() {
        super.invalidateAdapter();
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void bindLayout(RelativeLayout layout) {
        // Order matters. The list must exist before setupHeaderSpacer adds its header view and
        // before setSearchMode removes its scroll listener. buildLayout runs last and attaches the
        // adapter.
        setupListView(layout);
        setupHeaderSpacer();
        AppLog.info(inSearch ? "In search" : "Not in search");
        if (inSearch) {
            setSearchMode(true);
        }
        buildLayout(layout);
    }

    public void buildLayout(RelativeLayout layout) {
        initView(layout);
    }

    public void initView(RelativeLayout layout) {
        // A template with no child template gets no adapter. filterBySearch then returns early,
        // and rows have no click handling.
        if (templateInfo.childTemplateId == 0) {
            return;
        }
        adapter = new ListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListRowClickListener(this));
        // Reapplies the saved query so a rebuilt view shows the same filtered rows.
        filterBySearch(searchQuery);
        if (items == null || items.isEmpty()) {
            showNoDataMessage(null);
        }
    }

    public void setSearchMode(boolean enabled) {
        // Once in search mode, only an immediate switch is applied again
        if (inSearch && !enabled) {
            return;
        }
        // overlaySize is the navigation bar height only when an overlay exists and the device has
        // a navigation bar; otherwise it is 0.
        int overlaySize = 0;
        if (headerOverlay != null) {
            if (DeviceUtils.hasNavigationBar()) {
                overlaySize = DeviceUtils.getNavigationBarHeight(getActivity());
            }
        }
        inSearch = true;
        // Dropping the parallax listener stops scrolling from moving the header and subheader.
        listView.setOnScrollListener(null);
        if (enabled) {
            // Immediate switch: the header is hidden at once and the overlay is made opaque
            // without animation.
            headerImage.getView().setVisibility(View.INVISIBLE);
            if (headerOverlay != null) {
                headerOverlay.setAlpha(1);
            }
            if (subheader != null) {
                if (enabled) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)subheader.getLayoutParams();
                    // Pins the subheader to the top and pushes it down by the overlay height, so
                    // it sits just below the navigation bar backing.
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    subheader.setLayoutParams(params);
                    if (headerOverlay == null) {
                        subheader.setTranslationY(0);
                    } else {
                        AppLog.debug("SETTINGS TRANS! %d", overlaySize);
                        subheader.setTranslationY(overlaySize);
                    }
                } else {
                    int subheaderOffset = headerImage.getView().getHeight() - overlaySize;
                    subheader.setTranslationY(0 - subheaderOffset);
                }
            }
        } else {
            // Animated switch over 200 ms: the overlay fades in, the header fades out, and the
            // subheader slides up by the header height less the overlay. For example, a 300 px
            // header with a 72 px overlay gives a translationY of -228.
            if (headerOverlay != null) {
                headerOverlay.animate().alpha(1).setDuration(200).start();
            }
            headerImage.getView().animate().alpha(0).setDuration(200).start();
            if (subheader != null) {
                int subheaderOffset = headerImage.getView().getHeight() - overlaySize;
                subheader.animate().translationY(0 - subheaderOffset).setDuration(200).start();
            }
            if (headerSpacer != null) {
                ViewGroup.LayoutParams immersivePadding = headerSpacer.getLayoutParams();
                // The spacer grows to the overlay plus subheader height, so the first row starts
                // below the pinned subheader.
                immersivePadding.height = overlaySize + (subheader != null ? subheader.getHeight() : 0);
                headerSpacer.setLayoutParams(immersivePadding);
            }
        }
    }

    @Override
    public void loadItems(boolean clearExisting) {
        super.loadItems(clearExisting);
        // Only a reload that clears existing items reapplies the query.
        if (clearExisting) {
            filterBySearch(searchQuery);
        }
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Only template kind 300 gets a filter bar.
        if (templateInfo.kind != 300) {
            return null;
        }
        AppConfig config = AppConfig.getInstance(getActivity());
        // Setting 105 chooses the bar. 0 means no bar; 1 shows search only; 2 shows categories
        // only, or no bar when there are none; 3 shows search, plus categories when any exist.
        // Other nonzero values still show the search field.
        int filterAbility = config.getRange(templateInfo.templateId, moduleId, 105);
        if (filterAbility == 0) {
            return null;
        }
        if (filterAbility == 2 || filterAbility == 3) {
            // Mode 1 always loads categories. Mode 3 loads them only when DataStore.find locates
            // this template and module.
            if (templateInfo.mode == 1) {
                overlayItems = Category.getCategories(getActivity(), templateInfo.templateId, moduleId);
            }
            if (templateInfo.mode == 3) {
                if (DataStore.find(getActivity(), templateInfo.templateId, moduleId) != null) {
                    overlayItems = Category.getCategories(getActivity(), templateInfo.templateId, moduleId);
                }
            }
        }
        if (filterAbility == 2) {
            if (overlayItems == null || overlayItems.size() == 0) {
                return null;
            }
        }
        View view = inflater.inflate(R.layout.filter_bar, null);
        view.setBackgroundColor(config.getColor(8));
        int textColor = config.getColor(9);
        // Icons default to their light versions. The dark icons are swapped in when config colour
        // 8, the bar colour, is not dark.
        boolean isDarkBg = DeviceUtils.isDark(config.getColor(8));
        categoriesView = view.findViewById(R.id.filter_categories);
        if (filterAbility != 1 && overlayItems != null && overlayItems.size() > 0) {
            TextView text = (TextView) view.findViewById(R.id.filter_categories_text);
            text.setText(AppConfig.getInstance(getActivity()).getString(44));
            text.setTextColor(textColor);
            if (!isDarkBg) {
                ImageView icon = (ImageView) view.findViewById(R.id.filter_categories_icon);
                icon.setImageResource(R.drawable.icon_categories_dark);
            }
            categoriesView.setOnClickListener(new CategoryClickListener(this));
        } else {
            // Hide the categories button
            categoriesView.setVisibility(View.GONE);
        }
        if (filterAbility == 2) {
            View searchView = view.findViewById(R.id.filter_search);
            searchView.setVisibility(View.GONE);
        } else {
            EditText text = (EditText) view.findViewById(R.id.filter_search_text);
            text.setHint(config.getString(45));
            text.setTextColor(textColor);
            text.setHintTextColor(textColor);
            if (!isDarkBg) {
                ImageView icon = (ImageView) view.findViewById(R.id.filter_search_icon);
                icon.setImageResource(R.drawable.icon_search_dark);
            }
            text.addTextChangedListener(new SearchTextWatcher(this));
        }
        return view;
    }

    /**
     * The dialog is built once, from the overlayItems present at first use, and reused afterwards.
     * Later changes to overlayItems do not reach it.
     */
    public void showCategoryPicker() {
        if (categoryPicker == null) {
            categoryPicker = new CategoryPickerDialog(
                    this,
                    getActivity(),
                    overlayItems,
                    AppConfig.getInstance(getActivity()).getString(44)
            );
        }
        categoryPicker.show();
    }

    /**
     * Matching is a case-insensitive substring test against texts 1, 2 and 7 of each item, and an
     * item is kept if any of them matches. For example, the query "Art" matches a title "Smart
     * Board". An empty query restores the full list and sets extraItems to null.
     */
    @SuppressWarnings("unchecked")
    protected void filterBySearch(CharSequence query) {
        searchQuery = query;
        // There is nothing to filter yet. initView or loadItems applies the stored query later.
        if (adapter == null || items == null) {
            return;
        }
        CharSequence queryLower = query.toString().toLowerCase();
        if (queryLower.length() == 0) {
            // Show all
            adapter.setItems(items);
            extraItems = null;
            hideMessage();
        } else {
            // Filter by search criteria
            extraItems = new ArrayList();
            AppConfig config = AppConfig.getInstance(getActivity());
            for (Session item : items) {
                if ((config.getText(item.getType(), item.getId(), 1).toLowerCase().contains(queryLower)) ||
                    (config.getText(item.getType(), item.getId(), 2).toLowerCase().contains(queryLower)) ||
                    (config.getText(item.getType(), item.getId(), 7).toLowerCase().contains(queryLower))) {
                    extraItems.add(item);
                }
            }
            adapter.setItems(extraItems);
            if (extraItems.size() > 0) {
                hideMessage();
            } else {
                showNoDataMessage(null, "No Search Results");
            }
        }
    }

    /**
     * Names are joined with a leading ", " that is then stripped, and the label is cut at 30
     * characters with an ellipsis added. "Sport, Music, Drama, Art, Science" (33 characters)
     * becomes "Sport, Music, Drama, Art, Scie…". An empty selection restores the default label.
     * The selection then becomes filterItems and a clearing reload runs, which also reapplies the
     * search query.
     */
    void showSelectedCategories(ArrayList<Category> selectedCategories) {
        TextView text = (TextView) customHeader.findViewById(R.id.filter_categories_text);
        if (selectedCategories.size() == 0) {
            text.setText(AppConfig.getInstance(getActivity()).getString(44));
        } else {
            String label = "";
            for (Category category : selectedCategories) {
                label += ", " + AppConfig.getInstance(getActivity()).getText(5, category.id, 1);
            }
            if (label.startsWith(", ")) {
                label = label.substring(2, label.length());
            }
            if (label.length() > 30) {
                label = label.substring(0, 30) + "\u2026";
            }
            text.setText(label);
        }
        filterItems = new ArrayList<FilterItem>(selectedCategories);
        loadItems(true);
    }

    protected void setupListView(RelativeLayout layout) {
        // A new list view is made on every call, so the adapter and listeners must be attached
        // after this.
        listView = new ContentListView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setCacheColorHint(0);
        listView.setDrawSelectorOnTop(true);
        // The list sits above the banner when one exists; otherwise it stretches to the parent's
        // bottom.
        if (bannerViewId > 0) {
            lp.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        listView.setLayoutParams(lp);
        // The layout animation runs only once
        if (animateOnLoad) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout);
            listView.setLayoutAnimation(controller);
            animateOnLoad = false;
        }
        if (layout != null) {
            // Index 0 puts the list beneath the other children, so views added later, such as the
            // overlay, draw over it.
            layout.addView(listView, 0);
        }
        ListDivider divider = createDivider();
        // With no divider, the height is also set to 0 so no gap remains between rows.
        if (divider == null) {
            listView.setDividerHeight(0);
            listView.setDivider(null);
        } else {
            listView.setDivider(divider);
            listView.setDividerHeight(DeviceUtils.dpToPx(1, getActivity()));
        }
    }

    public ListDivider createDivider() {
        // Hide the dividers if that is the requested style
        for (int i = 0; i < AppLog.SUPPRESSED_STYLES.length; i++) {
            if (templateInfo.style == AppLog.SUPPRESSED_STYLES[i]) {
                return null;
            }
        }
        // Styles 199 and 200 pass 16 dp for both values. Style 400 passes a single 54 dp value,
        // and every other style passes 92 dp.
        switch (templateInfo.style) {
            case 199:
            case 200:
                int padding = DeviceUtils.dpToPx(16, getActivity());
                return new ListDivider(padding, padding);
            case 400:
                return new ListDivider(DeviceUtils.dpToPx(54, getActivity()));
            default:
                return new ListDivider(DeviceUtils.dpToPx(92, getActivity()));
        }
    }

    protected void setupHeaderSpacer() {
        // The spacer, overlay and parallax are created only when DeviceUtils.isTablet() is true.
        // Otherwise headerSpacer and headerOverlay stay null, and setSearchMode checks for that.
        if (!DeviceUtils.isTablet()) {
            return;
        }
        headerSpacer = new View(getActivity());
        // The spacer starts at height 0 as the list's first header. setSearchMode may resize it,
        // and ParallaxScrollListener reads its top position.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerSpacer.setLayoutParams(lp);
        listView.addHeaderView(headerSpacer);
        if (subheader != null) {
            // Bringing the subheader forward keeps it drawn above the list.
            contentLayout.bringChildToFront(subheader);
        }
        listView.getViewTreeObserver().addOnPreDrawListener(new HeaderPreDrawListener(this));
        int overlaySize = 0;
        if (DeviceUtils.hasNavigationBar()) {
            // The overlay is added only with a navigation bar and when the page model has no
            // header of its own. It starts fully transparent, and ParallaxScrollListener raises
            // its alpha on scroll.
            if (!getPageModel().hasHeader()) {
                overlaySize = DeviceUtils.getNavigationBarHeight(getActivity());
            }
        }
        if (overlaySize > 0) {
            headerOverlay = new View(getActivity());
            RelativeLayout.LayoutParams headerOverlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, overlaySize);
            headerOverlay.setLayoutParams(headerOverlayParams);
            headerOverlay.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
            headerOverlay.setAlpha(0);
            contentLayout.addView(headerOverlay);
        }

        listView.setOnScrollListener(new ParallaxScrollListener(this));
    }
}
