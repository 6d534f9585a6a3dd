/*
 * Shows a swipeable set of list pages under a collapsing header, with a title indicator added
 * inside the subheader. layoutPage picks the pager adapter by template kind: kind 301 builds
 * session pages with cached attendance entries and opens today's session, while kind 303 builds
 * pages from grouped items. applyScroll keeps the header image parallax, the subheader translation
 * and a status bar overlay in step; it is driven by a pre-draw listener and by page selection.
 * currentPage is saved by openItem and reapplied by the next layoutPage. filterId, set by
 * handleAction, changes both the subheader text and how each session's entries are loaded.
 */
package au.com.welvavan.evie.Core.Page;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.viewpagerindicator.TitlePageIndicator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import au.com.welvavan.evie.Core.EntryPagerAdapter;
import au.com.welvavan.evie.Core.ItemFilter;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionGroup;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.store.Entry;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import za.co.Pridwinprep.pridwinprep.R;

public class EntryPagerPage extends BaseLayoutFragment implements ViewPager.OnPageChangeListener, DatePickerDialog.OnDateSetListener {

    ViewPager viewPager = null;
    /**
     * Page to restore on the next layout; -1 means none, in which case kind 301 falls back to
     * today's session.
     */
    int currentPage = -1;
    int pendingPage = -1;

    protected EntryPagerAdapter pagerAdapter;
    /**
     * Cached attendance entries; null unless SessionAttendance has entries for the linked
     * template.
     */
    protected HashMap<Integer, Entry> entryMap;

    /**
     * Only stores the action as filterId; it takes effect on the next createSubheader and
     * refreshLinkedCounts.
     */
    public void handleAction(int action) {

        filterId = action;

    }

    /**
     * Status bar height or 0. The subheader collapses no further than this, leaving a strip of
     * this height under the overlay.
     */
    int minHeaderHeight = 0;
    FloatingActionButton calendarButton;
    View overlay;

    /**
     * Claims a touch only when the pager has at least two pages and the event point lies inside
     * the pager's on-screen bounds. Returning true keeps the touch from the base page's handling.
     */
    @Override
    public boolean handleTouch(MotionEvent ev) {

        if (viewPager != null) {

            /* if only one page, return false and let base page handle it */

            if (viewPager.getAdapter().getCount() < 2)
                return false;

            // getLocationOnScreen fills the pager's top-left x and y, and the rectangle adds width
            // and height. For example, location (0, 300) with size 1080 by 1500 gives a rectangle
            // from 0,300 to 1080,1800.
            int location[] = new int[2];

            viewPager.getLocationOnScreen(location);
            RectF r = new RectF(location[0], location[1], location[0] + viewPager.getWidth(), location[1] + viewPager.getHeight());

            return r.contains(ev.getX(), ev.getY());
        }

        return false;
    }

    int filterId = 0;

    @Override
    protected void createSubheader() {

        // With a filter, the title comes from setting 1 of template 5 with the filter id as the
        // module; otherwise it comes from this page's own setting 1.
        if (filterId != 0)
            addSubheader(AppConfig.getInstance(getActivity()).getSetting(5, filterId, 1));
        else
            addSubheader(AppConfig.getInstance(getActivity()).getSetting(this, 1));
    }

    @Override
    public void layoutPage(RelativeLayout layout) {

        AppConfig config = AppConfig.getInstance(getActivity());

        /* check for a valid configured height and set it */

        int height = config.getIntSetting(templateInfo.templateId, moduleId, 200);

        // Setting 200 overrides the template height only when positive.
        if (height > 0)
            templateInfo.height = height;

        /* create the title page indicator object */

        final TitlePageIndicator titleIndicator = new TitlePageIndicator(getActivity());

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int textColor = config.getColor(9);

        titleIndicator.setTextColor(textColor);
        titleIndicator.setSelectedColor(textColor);
        titleIndicator.setLayoutParams(titleParams);

        // The subheader's horizontal padding moves onto its existing children, so their text stays
        // indented while the indicator added next spans the full width. The left value is used on
        // both sides: left 48 gives each child 48 left and 48 right. The bottom padding drops to
        // 0.
        int subLeftPadding = subheader.getPaddingLeft();

        subheader.setPadding(0, subheader.getPaddingTop(), 0, 0);

        for (int i = 0; i < subheader.getChildCount(); i++) {

            subheader.getChildAt(i).setPadding(subLeftPadding, 0, subLeftPadding, 0);
        }

        subheader.addView(titleIndicator);

        // create page viewer

        viewPager = new ViewPager(getActivity());

        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (bannerViewId > 0)
            pagerParams.addRule(RelativeLayout.ABOVE, bannerViewId);
        else
            pagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        viewPager.setBackgroundColor(0xFFFFFFFF);
        viewPager.setLayoutParams(pagerParams);
        // Offscreen pages stay attached as pager children, which is what lets onPageSelected find
        // a page's list among them.
        viewPager.setOffscreenPageLimit(6);        // defaults to 1 (two on-screen)

        /* load either cached or new data for the session attendance type */

        if (templateInfo.kind == 301) {

            // Session entries are reloaded before the adapter is built from items.
            refreshLinkedCounts();

            // Cached entries are handed to the adapter at once. EntryRefreshTask is started only
            // when such a cache exists, with that same map.
            if (SessionAttendance.hasEntries(getActivity(), linkedTemplateInfo.templateId))
                entryMap = SessionAttendance.loadEntries(getActivity(), linkedTemplateInfo.templateId);

            pagerAdapter = new SessionPagerAdapter(this, getActivity(), linkedTemplateInfo, items);

            if (entryMap != null) {

                new EntryRefreshTask(this, getActivity(), entryMap, linkedTemplateInfo.templateId).execute();
            }

            pagerAdapter.setEntries(entryMap);

            viewPager.setAdapter(pagerAdapter);

            // get current day's sheet if we have it

            final SimpleDateFormat todayFormatYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            boolean pageSelected = false;
            String currentDayYMD = todayFormatYMD.format(new Date());

            // A saved page wins over today's date when the adapter still has that many pages.
            if (currentPage > -1 && viewPager.getAdapter().getCount() > currentPage) {

                viewPager.setCurrentItem(currentPage);

                pageSelected = true;
            }

            if (!pageSelected) {

                for (Session session : items) {

                    // Setting 2 of each session holds its date as yyyy-MM-dd. The first session
                    // matching today's date is selected; if none matches, the pager stays on its
                    // first page.
                    if (config.getSetting(session, 2).equalsIgnoreCase(currentDayYMD)) {

                        viewPager.setCurrentItem(items.indexOf(session));

                        break;
                    }
                }
            }

            // The date picker button appears only with 10 or more sessions.
            if (items.size() >= 10) {

                calendarButton = new FloatingActionButton(getContext());

                layout.addView(calendarButton);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) calendarButton.getLayoutParams();

                // Anchored bottom right with 16dp margins; applyScroll hides and shows it while
                // the header moves.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                params.bottomMargin = DeviceUtils.dpToPx(16, getActivity());
                params.rightMargin = DeviceUtils.dpToPx(16, getActivity());

                calendarButton.setLayoutParams(params);

                // mutate keeps the white tint from changing the drawable's shared state used
                // elsewhere.
                Drawable wrappedDrawable = getResources().getDrawable(R.drawable.ic_date_range_black_24dp).mutate();
                wrappedDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

                calendarButton.setImageDrawable(wrappedDrawable);

                calendarButton.setBackgroundColor(AppConfig.getInstance(getContext()).getColor(8));

                // when button tapped

                calendarButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // show dialog

                        Calendar calendar = Calendar.getInstance();

                        DatePickerDialog dpd = DatePickerDialog.newInstance(
                                EntryPagerPage.this,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );

                        dpd.setLocale(Locale.ENGLISH);
                        dpd.vibrate(false);

                        // set applicable days

                        ArrayList<Calendar> modArray = new ArrayList<>();

                        // Only sessions whose setting 2 parses as yyyy-MM-dd become selectable
                        // days; unparseable dates are skipped silently.
                        for (int i = 0; i < items.size(); i++) {

                            String sessionDate = AppConfig.getInstance(getActivity()).getSetting(items.get(i), 2);

                            try {

                                Date dateObj = todayFormatYMD.parse(sessionDate);
                                Calendar sessionCal = Calendar.getInstance();

                                sessionCal.setTime(dateObj);

                                modArray.add(sessionCal);
                            }

                            catch (Exception e) { }
                        }

                        dpd.setSelectableDays(modArray.toArray(new Calendar[0]));

                        FragmentManager manager = requireActivity().getSupportFragmentManager();

                        dpd.show(manager, "date_picker_dialog");
                    }
                });
            }
        }

        /* default filtered entry type */

        else if (templateInfo.kind == 303) {

            ArrayList<SessionGroup> gridRows = ItemFilter.groupItems(getActivity(), items);

            viewPager.setAdapter(new GroupPagerAdapter(this, getActivity(), templateInfo, gridRows));
        }

        // Applies to both kinds; for kind 301 it repeats the earlier selection.
        if (currentPage > -1 && viewPager.getAdapter().getCount() > currentPage) {

            viewPager.setCurrentItem(currentPage);
        }

        // add page viewer to page

        setupPreDraw();

        // Index 0 puts the pager beneath every existing child, so the subheader and header draw
        // over the list.
        layout.addView(viewPager, 0);

        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(this);

        animateOnLoad = false;

        // overlay over the status bar area, faded in while scrolling

        minHeaderHeight = 0;

        // The overlay covers only the status bar strip and starts transparent. Without a status
        // bar it has 0 height and is never added, but applyScroll still sets its alpha.
        if (DeviceUtils.hasStatusBar())
            minHeaderHeight = DeviceUtils.getStatusBarHeight(getActivity());

        overlay = new View(getActivity());

        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, minHeaderHeight);

        overlay.setLayoutParams(overlayParams);
        overlay.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        overlay.setAlpha(0.0f);

        if (DeviceUtils.hasStatusBar())
            pageLayout.addView(overlay);
    }

    @Override
    protected boolean canAnimate() {

        // Always true here, so the pre-draw listener applies scroll only once animatedIn is set.
        return true;
    }

    @Override
    protected void refreshLinkedCounts() {

        // clearItems runs first. With no linked template (null, or id 0), no session gets entries
        // loaded.
        clearItems();

        if (linkedTemplateInfo == null || linkedTemplateInfo.templateId == 0)
            return;

        for (Session session : items) {

            // A positive filterId loads only the filtered entries of the linked template for this
            // session. Otherwise the session's children in the linked template are loaded.
            if (filterId > 0) {

                session.entry = DataStore.loadForFilter(getActivity(), linkedTemplateInfo.templateId, session.getTemplateId(), session.getModuleId(), filterId);
            }

            else {

                session.entry = DataStore.getChildren(getActivity(), session.getTemplateId(), session.getModuleId(), linkedTemplateInfo.templateId);
            }
        }
    }

    @Override
    public void openItem(int templateId, int moduleId, Object extras) {

        try {

            // Saved so the next layoutPage reopens this page. If the pager doesn't exist yet, the
            // exception is ignored and currentPage keeps its old value.
            currentPage = viewPager.getCurrentItem();     // reopen here
        }

        catch (Exception e) { }

        super.openItem(templateId, moduleId, extras);
    }

    // reapply the header scroll state before each draw

    protected void setupPreDraw() {

        // Only the header layout collapses. The subheader is brought to the front so it draws over
        // the pager.
        if (!DeviceUtils.usesHeaderLayout())
            return;

        if (subheader != null)
            pageLayout.bringChildToFront(subheader);

        viewPager.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Once animatedIn is set, every draw applies offset 0. The parallax is 0,
                        // the overlay alpha is 0 when minHeaderHeight is positive, and the
                        // subheader translation is 0 as long as the header image is taller than
                        // minHeaderHeight.
                        if (!canAnimate() || animatedIn)
                            applyScroll(0, false);

                        return true;
                    }
                });
    }

    // if offset < real header height, use scroll increment and slowly decrease top

    private void applyScroll(float offset, boolean animate) {

        // offset is the top of the first list row: 0 at rest and negative as the list scrolls up,
        // and the header parallax becomes -offset. The animated path tweens each change over 150
        // ms and makes the header image visible first.
        if (animate) {

            int targetOffset = -(int)offset;

            headerImage.getView().setVisibility(View.VISIBLE);

            int currentOffset = headerImage.getParallaxOffset();

            // A tween starts only when the target differs from the current parallax.
            if (currentOffset != targetOffset) {

                ValueAnimator animator = ValueAnimator.ofInt(currentOffset, targetOffset).setDuration(150);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        // apply the parallax

                        int value = (int) valueAnimator.getAnimatedValue();

                        headerImage.setParallaxOffset(value);
                    }
                });

                animator.start();
            }

            // alpha current view to overlay

            if (headerHeight >= offset) {

                // Overlay alpha is the scrolled share of the collapsible height. With headerHeight
                // 600, minHeaderHeight 60 and offset -270, the alpha is 270 / 540 = 0.5.
                if (minHeaderHeight > 0) {

                    overlay
                            .animate()
                            .alpha(-offset / (headerHeight - minHeaderHeight))
                            .setDuration(150)
                            .start();
                }

                // The subheader follows the content until it reaches its pinned position, the
                // header image height minus minHeaderHeight above rest. With a 600 image and a 60
                // status bar, offset -270 moves it to -270, while -560 pins it at -540.
                if (-offset >= headerImage.getView().getHeight() - minHeaderHeight)
                    subheader.animate().translationY(-headerImage.getView().getHeight() + minHeaderHeight).setDuration(150).start();

                else
                    subheader.animate().translationY(offset).setDuration(150).start();
            }

            else {

                // Reached only when offset exceeds headerHeight; the subheader is pinned and the
                // overlay becomes fully opaque.
                subheader.animate().translationY(-headerImage.getView().getHeight() + minHeaderHeight).setDuration(150).start();

                overlay
                        .animate()
                        .alpha(1.0f)
                        .setDuration(150)
                        .start();
            }
        }

        else {

            // The same rules as above, applied at once without animation.
            if (headerHeight >= offset) {

                headerImage.getView().setVisibility(View.VISIBLE);

                headerImage.setParallaxOffset((int) -offset);

                if (minHeaderHeight > 0)
                    overlay.setAlpha(-offset / (headerHeight - minHeaderHeight));

                // either move up with with content or simply move up to topof content

                if (-offset >= headerImage.getView().getHeight() - minHeaderHeight)
                    subheader.setTranslationY(-headerImage.getView().getHeight() + minHeaderHeight);

                else
                    subheader.setTranslationY(offset);
            }

            else {

                // Unlike the animated branch, this branch also hides the header image.
                headerImage.getView().setVisibility(View.INVISIBLE);
                subheader.setTranslationY(-headerImage.getView().getHeight() + minHeaderHeight);
                overlay.setAlpha(1.0f);
            }
        }

        // hide/show the fab button

        if (calendarButton != null) {

            // The button hides when offset is larger than on the previous call and shows when it
            // is equal or smaller. lastOffset is updated only while the button exists.
            if (offset > lastOffset) {

                calendarButton.hide(true);
            }

            else {

                calendarButton.show(true);
            }

            lastOffset = offset;
        }
    }

    /**
     * Last offset passed to applyScroll, used only to choose whether the button hides or shows.
     */
    float lastOffset = 0.0f;

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress and state changes need no
     * handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {    }

    @Override
    public void onPageScrollStateChanged(int state) {    }

    /**
     * Finds the pager child whose tag equals the selected position, then reapplies the header
     * state from that list's own scroll.
     */
    @Override
    public void onPageSelected(int tabId) {

        ListView listView = null;

        // locate correct list

        for (int i = 0; i < viewPager.getChildCount(); i++) {

            Integer tag = (Integer)viewPager.getChildAt(i).getTag();

            if (tag == tabId) {

                listView = (ListView)viewPager.getChildAt(i);

                break;
            }
        }

        // When that page's view isn't among the pager children, the header is left as it is.
        if (listView == null)
            return;

        // At the top of the list, the header follows the first row's top (0 for an empty list).
        // Once the first row is scrolled off, the header fully collapses with -headerHeight.
        if (listView.getFirstVisiblePosition() == 0) {

            applyScroll(listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop(), true);
        }

        else {

            applyScroll(-headerHeight, true);
        }
    }

    /**
     * Jumps to the first session whose setting 2 date has the picked year, month and day;
     * monthOfYear is compared directly with Calendar.MONTH. Unparseable dates are skipped, and no
     * match leaves the page unchanged.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        AppConfig config = AppConfig.getInstance(getContext());

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (Session session : items) {

            String sessionDate = config.getSetting(session, 2);

            try {

                Date dateObj = parseFormat.parse(sessionDate);
                Calendar sessionCal = Calendar.getInstance();

                sessionCal.setTime(dateObj);

                if (sessionCal.get(Calendar.YEAR) == year && sessionCal.get(Calendar.MONTH) == monthOfYear && sessionCal.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {

                    viewPager.setCurrentItem(items.indexOf(session));

                    break;
                }
            }

            catch (Exception e) { }
        }
    }
}
