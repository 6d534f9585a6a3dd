/*
 * Provides the shared base for content pages: it resolves a template and module from setup() or
 * the argument Bundle, loads child items and module records, and builds a RelativeLayout with an
 * optional image header, a subheader, an optional bottom banner with a shadow strip, and a
 * deferred reveal. After the layout exists, fetchStatus() posts a status request on the thread
 * pool, and handleStatusResponse() uses the reply to update the tracking tick, the comments badge
 * and the interactive-session button. Subclasses call the list helpers to fill a ListBuilder,
 * getActionBarView() to build the notes, favourites, tracking and comments strip, and
 * handleAction() to route numeric actions to pages or to outside apps. The views are stacked
 * vertically through lastViewId, which each added view reads for its BELOW rule and then
 * overwrites, so the order of calls sets the order on screen.
 */
package au.com.welvavan.evie.Core.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Core.IdPair;
import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ItemViewFactory;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.Page.AskQuestionPage;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BannerLookup;
import au.com.welvavan.evie.Models.CalendarHelper;
import au.com.welvavan.evie.Models.DateRangeFormatter;
import au.com.welvavan.evie.Models.SessionClickAction;
import au.com.welvavan.evie.Models.SessionComparator;
import au.com.welvavan.evie.Models.ImageLoadTask;
import au.com.welvavan.evie.Models.ErrorReporter;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.comments.InteractiveStatusColors;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.data.FilterItem;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.data.VisitState;
import au.com.welvavan.evie.Models.actions.ActionBinder;
import au.com.welvavan.evie.Models.actions.ActionHandler;
import au.com.welvavan.evie.Models.schedule.ScheduleManager;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Views.BadgeView;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.com.welvavan.evie.Views.ParallaxContainer;
import au.com.welvavan.evie.Views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * abstract page fragment that also serves as its own SubmitListener, because getModuleId and
 * getTemplateId identify the page; that is why `this` is passed as the item key to
 * SessionAttendance, BookmarkManager and CacheStore below.
 */
public abstract class BaseLayoutFragment extends Fragment implements SubmitListener
{
    /**
     * template of this page; setup() sets it directly, otherwise onCreateView resolves it from the
     * "templateId" argument, and nearly every builder below dereferences it afterwards.
     */
    public ItemRef templateInfo;
    public int moduleId;
    /**
     * set only by applyArguments, which also adds the currentTemplateId and currentModuleId extras
     * when they are absent.
     */
    protected ActionPayload fragmentArguments;
    public ItemRef linkedTemplateInfo;
    /**
     * passed on unchanged as the listener of the AskQuestionPage pushed by action 102.
     */
    public SubmitListener parentListener;
    /**
     * filled by loadItems only when the template has a child template; otherwise it keeps its
     * previous value, which is null on a fresh fragment, and clearItems and refreshLinkedCounts
     * iterate it without a null check.
     */
    public ArrayList<Session> items;
    public ArrayList<Session> extraItems;
    protected ArrayList<Session> modules;
    protected ArrayList<FilterItem> overlayItems;
    /**
     * a non-empty list switches loadItems from the plain child query to the filtered query.
     */
    public ArrayList<FilterItem> filterItems = new ArrayList<>();
    /**
     * persisted flags for this page: loaded decides whether module dialogs show and visited drives
     * the tracking tick; it is saved after each change.
     */
    public VisitState visitState;
    /**
     * shared listener for the banner, icon entries and single-value contact entries; buildContent
     * creates it before any of those views are built, so the helpers that attach it must run after
     * buildContent.
     */
    protected View.OnClickListener defaultClickListener;

    /**
     * kept across view recreation so onCreateView can hand back the same tree instead of
     * rebuilding it.
     */
    public View rootView;
    public RelativeLayout contentLayout;
    protected ViewGroup container;
    /**
     * set only when hasHeader() returns false, in which case buildContent creates the image header
     * itself.
     */
    public ParallaxContainer headerImage;
    public LinearLayout subheader;
    protected View customHeader;
    protected View shadowView;
    protected ViewGroup notesGroup;
    public ViewGroup favouritesGroup;
    protected ViewGroup trackingGroup;
    protected ViewGroup commentsGroup;
    protected RelativeLayout messageLayout;
    public float headerHeight;
    /**
     * depth passed to openPage and pushPage; a pushed AskQuestionPage gets this value plus one.
     */
    public int nestingLevel = 0;
    public int headerTapCount = 0;
    /**
     * created on the first cacheView call; findCachedView treats a missing map the same as a
     * missing key.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * id of the view most recently stacked in contentLayout; each new block adds a BELOW rule on
     * it and then stores its own id here, so the blocks form a vertical chain.
     */
    protected int lastViewId = 0;
    /**
     * non-zero only once a banner view has been added; message layouts then stop above it instead
     * of reaching the parent's bottom.
     */
    protected int bannerViewId = 0;
    /**
     * banner module found by BannerLookup; action 6 reads this banner's linked ids.
     */
    public int bannerId = 0;
    /**
     * together with canAnimate() and the split-view check, this decides whether buildContent hides
     * the header and subheader for a delayed reveal.
     */
    protected boolean animateOnLoad = true;
    protected boolean animatedIn;
    /**
     * layout given to bindLayout, kept for subclasses.
     */
    protected ViewGroup pageLayout;

    /**
     * template id used by openNewsForTag to open the news page for a tag.
     */
    public static final int NEWS_TEMPLATE = 30;

    private ProgressDialog progressDialog;
    private ProgressBar progressBar;

    /**
     * stores the ids in the fragment's argument Bundle, which onCreateView reads when templateInfo
     * is still null; setArguments must be called before the fragment is added, so this belongs in
     * setup and not after the transaction.
     */
    public void launchTemplate(int templateId, int moduleId) {
        Bundle args = new Bundle();
        args.putInt("templateId", templateId);
        args.putInt("moduleId", moduleId);

        setArguments(args);
    }

    /**
     * returns null both when nothing has been cached yet and when the id was never cached;
     * fetchStatus and handleStatusResponse depend on that null to skip the interactive button.
     */
    protected View findCachedView(int id)
    {
        if (viewCache == null)
            return null;
        return  viewCache.get(id);
    }

    /**
     * follows HashMap.put, so the return value is the view previously stored under that id, or
     * null.
     */
    protected View cacheView(int id, View view)
    {
        if (viewCache == null)
            viewCache = new HashMap<>();
        return viewCache.put(id, view);
    }

    public void setNestingLevel(int level)
    {
        nestingLevel = level;
    }

    /**
     * builds the page once and keeps rootView; later calls return the cached tree after detaching
     * it. On the first build the order matters: ids and template are resolved, then the visit
     * state, items and modules are loaded, module dialogs are shown, the layout is built, and only
     * then is the page marked loaded.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a View can have only one parent and adding it to another throws IllegalStateException,
        // so the cached tree is removed from wherever it still hangs before it is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            if (container != null) {
                container.removeView(rootView);
            }

            // the subclass hook runs only on this reuse path, never on a first build.
            onResumeView();

            return rootView;
        }

        // without setup() the ids come from the Bundle; if neither setup nor launchTemplate was
        // called, getArguments() is null and this line throws.
        if (templateInfo == null) {
            Bundle args = getArguments();
            moduleId = args.getInt("moduleId");
            templateInfo = ItemLoader.getTemplate(getActivity(), args.getInt("templateId"));
        }

        if (visitState == null) {
            // the visit state is keyed on a Session built from this page's module and template
            // ids.
            visitState = SessionAttendance.load(getActivity(), new Session(moduleId, templateInfo.templateId));
        }

        // kept so hideKeyboard can take a window token from it; it is null when the framework
        // passes no container.
        this.container = container;

        // load items
        loadItems(false);

        // check for modules
        modules = DataStore.getModules(getActivity(), templateInfo.templateId, moduleId);

        // check hidden dialogs first before loading the page
        showModuleDialogs();

        // buildContent runs before markLoaded, so showModuleDialogs has already seen loaded as
        // false on a first visit.
        rootView = buildContent(inflater);
        if (!visitState.loaded) {
            this.markLoaded();
        }
        return rootView;
    }

    /**
     * for each module record with template id 900, shows a ModuleDialog when the page has never
     * been loaded or the record's flag 2 is off. When the record's int 216 is non-zero, the dialog
     * shows Session(that value, 216) instead of the record itself. Requires modules to have been
     * loaded by onCreateView.
     */
    protected void showModuleDialogs() {
        for (Session info : modules) {
            if (info.getTemplateId() == 900) {

                if (!visitState.loaded || !AppConfig.getInstance(getActivity()).getItemFlag(info, 2)) {
                    int linkedModule = AppConfig.getInstance(getActivity()).getItemInt(info, 216);
                    if (linkedModule == 0) {
                        ModuleDialog dialog = new ModuleDialog(getActivity(), getPageModel(), info);
                        dialog.show();
                    } else {
                        ModuleDialog dialog = new ModuleDialog(
                                getActivity(), getPageModel(), new Session(linkedModule, 216)
                        );
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * sets and saves at once, so the next onCreateView of this page sees loaded as true and skips
     * dialogs whose flag 2 is on.
     */
    public void markLoaded() {
        visitState.loaded = true;
        visitState.save(getActivity());
    }

    /**
     * the hosting activity must implement ActivityCallbacks, otherwise this cast throws
     * ClassCastException.
     */
    public ActivityCallbacks getPageModel() {
        return (ActivityCallbacks) getActivity();
    }

    /**
     * accepts only an ActionPayload; anything else is logged and leaves fragmentArguments
     * unchanged. The current template and module ids are added as strings only when the caller has
     * not put them there already, so the caller's values win; getTemplateId() gives "0" while
     * templateInfo is null.
     */
    public void applyArguments(Object args) {
        if (args instanceof ActionPayload) {
            fragmentArguments = (ActionPayload) args;

            if (!fragmentArguments.extras.containsKey("currentTemplateId")) {
                fragmentArguments.extras.put("currentTemplateId", String.valueOf(getTemplateId()));
            }
            if (!fragmentArguments.extras.containsKey("currentModuleId")) {
                fragmentArguments.extras.put("currentModuleId", String.valueOf(getModuleId()));
            }
        } else {
            AppLog.error("Error: Arguments supplied not type of ActionPayload");
        }
    }

    /**
     * sets the fields directly for immediate use and also mirrors the ids into the argument
     * Bundle, so a fragment recreated from its Bundle can resolve the same template again.
     */
    public void setup(ItemRef parent, int moduleId, SubmitListener listener) {
        templateInfo = parent;
        this.moduleId = moduleId;
        parentListener = listener;
        launchTemplate(parent.templateId, moduleId);
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

    @Override
    public int getTemplateId() {
        // returns 0 rather than throwing while no template has been resolved.
        return templateInfo == null ? 0 : templateInfo.templateId;
    }

    /**
     * when filterItems holds entries, the filtered query replaces the plain child query; without a
     * child template the list is left as it was. The back flag is passed as true by
     * invalidateAdapter and false by onCreateView.
     */
    public void loadItems(boolean back) {
        if (templateInfo != null && templateInfo.childTemplateId > 0) {
            if (filterItems.size() > 0) {
                items = DataStore.getFilteredItems(
                        getActivity(), templateInfo.childTemplateId,
                        templateInfo.templateId, moduleId, filterItems
                );
            } else {
                items = DataStore.getChildren(
                        getActivity(), templateInfo.templateId,
                        moduleId, templateInfo.childTemplateId
                );
            }
        }
    }

    /**
     * sends a single status request covering only what the page can show, and nothing at all when
     * no flag is set. For example, with the tracking group present, visited false, no comments
     * group and no cached 550 view, only checkScans is true and the request still goes out. Any
     * exception while building the request, such as a null templateInfo, is caught and dropped, so
     * no request is sent.
     */
    protected void fetchStatus() {
        try {
            // a page already marked visited does not ask about scans again; handleStatusResponse
            // can still clear the tick when a reply says not visited.
            final boolean checkScans = trackingGroup != null && visitState != null && !visitState.visited;
            final boolean checkComments = commentsGroup != null;
            // 550 is the cache key of the interactive session button
            final boolean checkInteractive = findCachedView(550) != null;

            if (checkScans || checkComments || checkInteractive) {
                JSONObject data = AppConfig.getRequestParams(getActivity());
                data.put("checkScans", checkScans);
                data.put("checkComments", checkComments);
                data.put("checkInteractiveSession", checkInteractive);
                data.put("templateId", templateInfo.templateId);
                data.put("moduleId", moduleId);

                // runs on the shared thread pool so it does not wait behind other AsyncTasks on
                // the default serial executor.
                StatusFetchTask task = new StatusFetchTask(this, ApiEndpoints.getStatusUrl());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * applies a status reply; anything but a response code of 200 is ignored, and any JSON or view
     * error stops processing and is logged, so updates already applied stay.
     */
    protected void handleStatusResponse(JSONObject response) {
        try {
            if (response.getInt("response") != 200) return;

            // a visited reply saves the flag and draws the tinted tick.
            if (trackingGroup != null && response.has("visited") && response.getBoolean("visited")) {
                markVisited();
                showTickIcon();
            } else if (trackingGroup != null && response.has("visited") && !response.getBoolean("visited") && visitState.visited) {
                markUnvisited();
                ((ImageView)trackingGroup.getChildAt(0)).setImageDrawable(null);
            }

            // update comments icon
            if (commentsGroup != null && response.has("numComments")) {
                // without a visit state every comment counts as unread.
                boolean unread = visitState == null;
                if (!unread) {
                    // compareTo orders the strings character by character, so an older stored time
                    // only sorts lower when both times share the same fixed-width format; an empty
                    // stored time always counts as unread.
                    String latestPost = response.getString("latestCommentTime");
                    unread = TextUtils.isEmpty(visitState.lastCommentTime)
                            || visitState.lastCommentTime.compareTo(latestPost) < 0;
                }

                showCommentsBadge(response.getInt("numComments"), unread);
            }

            View interactive = findCachedView(550);
            // the button must have been cached under 550 and the reply must carry a status;
            // otherwise the button is left untouched.
            if (response.has("interactiveSessionStatus") && interactive != null) {
                TextView interactiveText;

                // statuses 0 to 4 pick config texts 90 to 94 for the subheader line; any other
                // status leaves that line unchanged but still sets the indicator colour and header
                // text.
                int status = response.getInt("interactiveSessionStatus");
                switch (status) {
                    case 0:
                        interactiveText = (TextView)interactive.findViewById(R.id.is_button_subheader);
                        interactiveText.setText(AppConfig.getInstance(getActivity()).getText(90));
                        break;
                    case 1: {
                        interactiveText = (TextView)interactive.findViewById(R.id.is_button_subheader);
                        interactiveText.setText(AppConfig.getInstance(getActivity()).getText(91));
                        break;
                    }
                    case 2: {
                        interactiveText = (TextView)interactive.findViewById(R.id.is_button_subheader);
                        interactiveText.setText(AppConfig.getInstance(getActivity()).getText(92));
                        break;
                    }
                    case 3: {
                        interactiveText = (TextView)interactive.findViewById(R.id.is_button_subheader);
                        interactiveText.setText(AppConfig.getInstance(getActivity()).getText(93));
                        break;
                    }
                    case 4: {
                        interactiveText = (TextView)interactive.findViewById(R.id.is_button_subheader);
                        interactiveText.setText(AppConfig.getInstance(getActivity()).getText(94));
                        break;
                    }
                }

                // the indicator colour is taken from InteractiveStatusColors for every status,
                // including ones outside 0 to 4.
                View view = interactive.findViewById(R.id.is_button_indicator);

                int color = InteractiveStatusColors.colorFor(status);
                view.setBackgroundColor(color);

                // only statuses 1 and 2 open the interactive session and status 3 opens the
                // results share; other statuses set no new listener, so a listener attached by an
                // earlier reply stays in place.
                if (status == 1 || status == 2) {
                    interactive.setClickable(true);
                    interactive.setOnClickListener(new InteractiveSessionClickListener(this));
                }

                if (status == 3) {
                    interactive.setClickable(true);
                    interactive.setOnClickListener(new ResultsShareListener(this));
                }

                // the header text is always config text 89, whatever the status.
                TextView header = (TextView)interactive.findViewById(R.id.is_button_header);
                header.setText(AppConfig.getInstance(getActivity()).getText(89));
            }
        } catch (Exception e) {
            AppLog.error("Status update failed: " + e.getMessage());
        }
    }

    /**
     * reloads the stored state with this page as key before setting the flag, so the save keeps
     * the latest stored values of the other fields instead of this fragment's copy.
     */
    protected void markVisited() {
        visitState = SessionAttendance.load(getActivity(), this);
        visitState.visited = true;
        visitState.save(getActivity());
    }

    /**
     * same reload-then-save order as markVisited, with the flag cleared.
     */
    protected void markUnvisited() {
        visitState = SessionAttendance.load(getActivity(), this);
        visitState.visited = false;
        visitState.save(getActivity());
    }

    /**
     * requires trackingGroup to be present with an ImageView as its first child; the tick is
     * tinted with config colour 8, the same colour getActionBarView uses.
     */
    protected void showTickIcon() {
        ImageView ico = (ImageView)trackingGroup.getChildAt(0);
        Bitmap bmp = BitmapUtils.tint(getActivity(), R.drawable.icon_tick, AppConfig.getInstance(getActivity()).getColor(8));
        ico.setImageBitmap(bmp);
    }

    protected void loadLinkedTemplate() {
        // resolves the template one level below this page's template; it is null when that child
        // template id is not found.
        linkedTemplateInfo = ItemLoader.getTemplate(getActivity(), templateInfo.childTemplateId);
    }

    // forgets the items' entries and finds the template they belong to: the child template of the items' own
    protected void clearItems() {
        // resolves the child template first so its own child template can be looked up; when the
        // first lookup fails, linkedTemplateInfo becomes null instead of throwing.
        ItemRef itemTemplate = ItemLoader.getTemplate(getActivity(), templateInfo.childTemplateId);
        linkedTemplateInfo = itemTemplate == null ? null : ItemLoader.getTemplate(getActivity(), itemTemplate.childTemplateId);
        for (Session item : items) {
            item.entry = null;
        }
    }

    /**
     * attaches to each item its own children under the grandchild template. For example, if this
     * page's template has child template 5 and template 5 has child template 7, each item gets
     * DataStore.getChildren(item template, item module, 7). It stops early when template 5 cannot
     * be resolved or has no child template.
     */
    protected void refreshLinkedCounts() {
        loadLinkedTemplate();
        if (linkedTemplateInfo == null) return;
        if (linkedTemplateInfo.childTemplateId == 0) return;

        // load the linked items for each item
        for (Session info : items) {
            info.children = DataStore.getChildren(
                    getActivity(), info.getTemplateId(), info.getModuleId(), linkedTemplateInfo.childTemplateId
            );
        }
    }

    /**
     * starts from the generic placeholder and then chooses a source by headerType. Type 3 loads
     * the page's image 1 through ImageLoadTask when the name is non-empty; type 2 loads it through
     * Picasso only when the name is longer than three characters; type 1 and any failed lookup
     * fall back to an injected image. Any other header type keeps the placeholder and tries
     * nothing else.
     */
    protected void loadHeaderImage(
            RelativeLayout mainContent, final ScalableImageView headerImage, int topMargin
    ) {
        // set default image
        headerImage.setImageResource(R.drawable.header_generic_2);
        AppConfig config = AppConfig.getInstance(getActivity());
        boolean showDefaultImage = false;

        switch (templateInfo.headerType) {
            case 3: {
                String photoId = config.getImageName(templateInfo.templateId, moduleId, 1);
                if (photoId != null && photoId.length() > 0) {
                    // type 3 sets a fixed ratio, unlike type 2 and the fallback, which take the
                    // ratio from AppConfig.
                    headerImage.ratio = 0.5625F;
                    headerImage.setContentDescription("Photo of " + config.getStringFor(this, 1));

                    // the image loads off the main thread on the shared pool and is delivered
                    // straight into the header view.
                    ImageLoadTask task = new ImageLoadTask(
                            getActivity(), ApiEndpoints.imageBaseUrl, photoId, headerImage, false
                    );
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showDefaultImage = true;
                }

                break;
            }
            case 2: {
                String photo = config.getImageName(templateInfo.templateId, moduleId, 1);
                if (photo != null && photo.length() > 3) {
                    headerImage.ratio = AppConfig.getInstance(getActivity()).getHeaderRatio();
                    // Picasso shows the placeholder until the image arrives, so the header is
                    // never blank while loading.
                    Picasso.get()
                            .load(ApiEndpoints.imageBaseUrl + photo)
                            .placeholder(R.drawable.header_generic_2)
                            .into(headerImage);
                    headerImage.setContentDescription("Header Image for " + config.getStringFor(this, 1));
                } else {
                    showDefaultImage = true;
                }
                break;
            }
            case 1: {
                showDefaultImage = true;
                break;
            }
        }

        // load injected photos
        if (showDefaultImage) {
            // the fallback sets the configured ratio even when no injected image exists, so the
            // placeholder is sized the same way as a loaded image.
            headerImage.ratio = AppConfig.getInstance(getActivity()).getHeaderRatio();
            String photo = DataStore.getInjectedImage(getActivity(), templateInfo.templateId, moduleId);
            if (photo != null && photo.length() > 3) {
                Picasso.get()
                        .load(ApiEndpoints.imageBaseUrl + photo)
                        .placeholder(R.drawable.header_generic_2)
                        .into(headerImage);
            }
        }
    }

    /**
     * same injected-image lookup and three-character length test as the fallback in
     * loadHeaderImage, but loaded through BitmapUtils instead of Picasso.
     */
    protected void loadInjectedHeaderImage(
            RelativeLayout mainContent, ScalableImageView headerImage, int topMargin, String name
    ) {
        headerImage.setImageResource(R.drawable.header_generic_2);
        String photo = DataStore.getInjectedImage(getActivity(), templateInfo.templateId, moduleId);
        if (photo != null && photo.length() > 3) {
            BitmapUtils.loadInto(getActivity(), headerImage, photo, true);
        }
    }

    /**
     * hook for subclasses; a non-null view is placed inside the subheader, and buildContent
     * removes the subheader's bottom padding so the custom view sits flush against it.
     */
    protected View createHeaderView(final LayoutInflater inflater) {
        return null;
    }

    protected void addDefaultSubheader() {
        createSubheader();
    }

    /**
     * builds the default subheader block below lastViewId with 16 dp horizontal and 8 dp vertical
     * padding on config colour 8. When the template lists subheader items, the block is added only
     * if at least one produced text; otherwise a single title line with the page's string 1 is
     * always added. The subheader field points to the new block either way.
     */
    protected void createSubheader() {
        int h = DeviceUtils.dpToPx(16, getActivity());
        int v = DeviceUtils.dpToPx(8, getActivity());
        subheader = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.BELOW, lastViewId);
        subheader.setLayoutParams(lp);
        subheader.setOrientation(LinearLayout.VERTICAL);
        subheader.setPadding(h, v, h, v);
        subheader.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        subheader.setId(R.id.def_subheader);

        // lastViewId advances only when the block is actually added, so the next view stacks under
        // the previous one when every subheader line came out empty.
        if (templateInfo.subheaderItems.size() > 0) {
            if (addSubheaderLines(subheader)) {
                contentLayout.addView(subheader);
                lastViewId = subheader.getId();
            }
        } else {
            TextView text = new TextView(getActivity());
            text.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );
            text.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
            AppConfig config = AppConfig.getInstance(getActivity());
            text.setText(config.getString(templateInfo.templateId, moduleId, 1));
            text.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getResources().getDimension(R.dimen.subheaderTextTitle)
            );
            subheader.addView(text);
            contentLayout.addView(subheader);
            lastViewId = subheader.getId();
        }
    }

    protected void addSubheader(String text) {
        addSubheaderWithSubtitles(text, new String[0]);
    }

    /**
     * builds the same block as createSubheader but from given text: one title line, then one
     * smaller line for each subtitle. Null and empty subtitles are skipped, so ("Title", "", "Room
     * 2") gives two lines. It always adds the block and advances lastViewId.
     */
    protected void addSubheaderWithSubtitles(String header, String... subtitles) {
        int h = DeviceUtils.dpToPx(16, getActivity());
        int v = DeviceUtils.dpToPx(8, getActivity());
        subheader = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.BELOW, lastViewId);
        subheader.setLayoutParams(lp);
        subheader.setOrientation(LinearLayout.VERTICAL);
        subheader.setPadding(h, v, h, v);
        subheader.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        subheader.setId(R.id.def_subheader);

        TextView text = new TextView(getActivity());
        text.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        text.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
        text.setText(header);
        text.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle)
        );
        subheader.addView(text);

        if (subtitles != null && subtitles.length > 0) {
            for(int i = 0; i < subtitles.length; i++) {
                if (TextUtils.isEmpty(subtitles[i])) continue;

                text = new TextView(getActivity());
                text.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                );
                text.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
                text.setText(subtitles[i]);
                text.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                );
                subheader.addView(text);
            }
        }

        contentLayout.addView(subheader);
        lastViewId = subheader.getId();
    }

    /**
     * stores the layout and hands it to layoutPage, where a subclass draws its content; the base
     * version only shows the no-data message in it.
     */
    public void bindLayout(RelativeLayout parent) {
        pageLayout = parent;
        layoutPage(parent);
    }

    // pages that lay out their own content below the subheader override this
    public void layoutPage(RelativeLayout layout) {
        showNoDataMessage(layout);
    }

    /**
     * adds a 32 dp transparent strip holding a 20 dp refresh icon, only when feature 20 or 21 is
     * enabled. The strip is pushed down by the status bar height when the bar is translucent so it
     * is not drawn beneath it.
     */
    public void addWebRefreshButton(final WebView web, ActionHandler handler) {
        RelativeLayout topView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(32, getContext())
        );

        if (DeviceUtils.hasTranslucentStatusBar()) {
            topParams.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            topParams.setMargins(0, 0, 0, 0);
        }

        topView.setBackgroundColor(Color.TRANSPARENT);
        AppConfig config = AppConfig.getInstance(getContext());

        boolean enableBack = false;
        if (config.isEnabled(20) || config.isEnabled(21)) {
            enableBack = true;
        }
        if (enableBack) {
            ImageView refreshIcon = new ImageView(getActivity());
            refreshIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh));
            RelativeLayout.LayoutParams refreshIconParams = new RelativeLayout.LayoutParams(
                    DeviceUtils.dpToPx(20, getContext()),
                    DeviceUtils.dpToPx(20, getContext())
            );
            // the left margin is measured from contentLayout's current width; for example, at
            // width 1080 px and density 3 the icon starts at 1080 − 90 = 990 px. Before layout the
            // width is 0, so the margin becomes negative.
            refreshIconParams.setMargins(
                    contentLayout.getWidth() - DeviceUtils.dpToPx(30, getContext()), DeviceUtils.dpToPx(10, getContext()), 0, 0
            );
            topView.addView(refreshIcon, refreshIconParams);

            // bind the click events
            new ActionBinder(getContext(), web, refreshIcon, handler);

            contentLayout.addView(topView, topParams);
        }
    }

    /**
     * hook; returning false makes buildContent take the immediate, non-animated branch.
     */
    protected boolean canAnimate() {
        return true;
    }

    /**
     * creates contentLayout and fills it in a fixed order: click listener, optional image header,
     * subheader, custom header, optional banner and shadow, then either a delayed animated reveal
     * or an immediate one with a status fetch. The click listener comes first because the banner
     * is given it.
     */
    protected View buildContent(final LayoutInflater inflater) {
        AppConfig config = AppConfig.getInstance(getActivity());
        final ScalableImageView header;
        int margin = DeviceUtils.dpToPx(10, getActivity());
        createClickListener();

        // set up the main content layout
        contentLayout = new RelativeLayout(getActivity());
        final RelativeLayout content = this.contentLayout;
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        content.setTag("");
        content.setBackgroundColor(Color.WHITE);
        content.setId(R.id.def_main_content);
        content.setLayoutParams(mainParams);

        // the base class builds the image header only when hasHeader() is false; the header
        // becomes the first link of the lastViewId chain and is aligned to the parent's top.
        if (!hasHeader()) {
            header = new ScalableImageView(getActivity());
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            header.setLayoutParams(headerParams);
            header.setImageResource(R.drawable.header_generic_2);
            header.setId(R.id.def_header);
            lastViewId = header.getId();

            content.addView(header);

            loadHeaderImage(content, header, margin);
            // taps on the header go to ClickCounterListener, which is given the header view.
            header.setOnClickListener(new ClickCounterListener(this, header));
            headerImage = header;
        }

        addDefaultSubheader();

        // add the custom view header if set up
        customHeader = createHeaderView(inflater);
        // the custom header is added inside the subheader rather than as its own block, so it
        // never changes lastViewId.
        if (customHeader != null) {
            subheader.setPadding(
                    subheader.getPaddingLeft(), subheader.getPaddingTop(),
                    subheader.getPaddingRight(), 0
            );
            subheader.addView(customHeader);
        }

        // the banner is looked up only for templates that ask for one, and is shown only when a
        // banner id is found and it has a non-empty image name.
        if (templateInfo.showBanner) {
            // show banner
            bannerId = BannerLookup.findBanner(getActivity(), templateInfo.templateId, moduleId);
            if (bannerId > 0) {
                String bannerImageId = config.getImageName(6, bannerId, 1);
                if (bannerImageId != null && bannerImageId.length() > 0) {
                    ScalableImageView banner = new ScalableImageView(getActivity());
                    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    banner.setLayoutParams(bannerParams);
                    banner.setImageResource(R.drawable.sponsor_banner_blank);
                    banner.setId(R.id.def_banner);
                    bannerViewId = banner.getId();
                    // tag 6 is the value that handleAction treats as a banner tap.
                    banner.setTag(6);
                    banner.setOnClickListener(defaultClickListener);
                    content.addView(banner);

                    Picasso.get()
                            .load(ApiEndpoints.imageBaseUrl + bannerImageId)
                            .placeholder(R.drawable.sponsor_banner_blank)
                            .into(banner);
                }
            }
        }

        // the shadow is margin / 3 px tall; at density 3 that is 30 / 3 = 10 px, placed right
        // above the banner.
        if (bannerViewId != 0) {
            shadowView = new View(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, margin / 3
            );
            params.addRule(RelativeLayout.ABOVE, bannerViewId);
            shadowView.setLayoutParams(params);
            shadowView.setBackgroundResource(R.drawable.above_shadow);

            content.addView(shadowView);
        }

        // on a non-split page with animation allowed, the header and subheader are hidden only on
        // devices with transition support, and MainViewRunnable runs 210 ms later; no status fetch
        // is started on this branch.
        if (animateOnLoad && canAnimate() && !getPageModel().isSplitView()) {
            if (headerImage != null && DeviceUtils.hasTransitionSupport()) {
                headerImage.getView().setVisibility(View.INVISIBLE);
            }

            if (subheader != null && DeviceUtils.hasTransitionSupport()) {
                subheader.setVisibility(View.INVISIBLE);
            }

            new Handler().postDelayed(new MainViewRunnable(this), 210);
        } else {
            // in split view the content is assigned to rootView here already, before onCreateView
            // assigns the returned view.
            if (getPageModel().isSplitView()) {
                rootView = content;
            }

            // without animation, TabViewRunnable is still posted after 210 ms, but the status
            // fetch starts at once.
            new Handler().postDelayed(new TabViewRunnable(this), 210);

            fetchStatus();
        }

        return content;
    }

    /**
     * builds a full-width panel below lastViewId that reaches down to the banner, or to the
     * parent's bottom when there is none, with a centred 100 dp image and the message underneath.
     * Unlike showMessage, every call creates and adds a new panel. Returns null when adding it
     * fails.
     */
    public RelativeLayout addMessageLayout(ViewGroup parent, String message, int imageResource) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.BELOW, lastViewId);
        if (bannerViewId > 0) {
            params.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layout.setLayoutParams(params);

        ImageView image = new ImageView(getActivity());
        image.setImageResource(imageResource);
        image.setId(R.id.def_message_image);
        int size = DeviceUtils.dpToPx(100, getActivity());
        int horizontal = DeviceUtils.dpToPx(24, getActivity());
        int vertical = DeviceUtils.dpToPx(16, getActivity());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(imageParams);
        layout.addView(image);

        TextView text = new TextView(getActivity());
        text.setPadding(horizontal, vertical, horizontal, vertical);
        text.setText(message);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.BELOW, image.getId());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setLayoutParams(textParams);
        text.setTextSize(15.0F);
        // the text colour is a fixed ARGB int rather than a config colour.
        text.setTextColor(-2960686);
        layout.addView(text);

        layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rail));

        try {
            if (parent == null) {
                contentLayout.addView(layout);
            } else {
                parent.addView(layout);
            }
            return layout;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * uses the config's default no-data text.
     */
    protected void showNoDataMessage(ViewGroup parent) {
        showNoDataMessage(parent, (String) null);
    }

    /**
     * only one message panel exists per fragment: when one was already built, it is made visible
     * again and the new message, image and width are ignored. The panel sits below lastViewId only
     * when a header exists and is fully opaque, or when the device has no alpha support; otherwise
     * it starts at the top and covers the header area.
     */
    protected void showMessage(ViewGroup parent, String message, int imageResource, int widthDp) {
        if (messageLayout != null) {
            messageLayout.setVisibility(View.VISIBLE);
            return;
        }

        this.messageLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (headerImage != null
                && (!DeviceUtils.hasAlphaSupport() || headerImage.getView().getAlpha() == 1.0F)) {
            params.addRule(RelativeLayout.BELOW, lastViewId);
        }
        if (bannerViewId > 0) {
            params.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        this.messageLayout.setLayoutParams(params);

        int width = DeviceUtils.dpToPx(widthDp, getActivity());
        ImageView image = new ImageView(getActivity());
        image.setImageResource(imageResource);
        image.setId(R.id.def_message_image);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(imageParams);
        this.messageLayout.addView(image);

        // only the no-data image reacts to taps, by briefly swapping its picture through
        // flashNoDataImage.
        if (imageResource == R.drawable.no_data) {
            image.setOnClickListener(new NoDataClickListener(this, image));
        }

        TextView text = new TextView(getActivity());
        text.setText(message);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.BELOW, image.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        text.setLayoutParams(textParams);
        text.setTextSize(15.0F);
        text.setTextColor(-3881788);
        this.messageLayout.addView(text);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        this.messageLayout.startAnimation(animation);

        // when adding the panel throws, the user gets the no-data text as a long toast instead,
        // and messageLayout still refers to the panel that was not added.
        try {
            if (parent == null) {
                contentLayout.addView(this.messageLayout);
            } else {
                parent.addView(this.messageLayout);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), AppConfig.getInstance(getActivity()).getText(6), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * returns messageLayout, which is the earlier panel when one already existed.
     */
    public RelativeLayout showMessage(ViewGroup parent, String message, int imageResource) {
        showMessage(parent, message, imageResource, 100);
        return messageLayout;
    }

    /**
     * a null message falls back to config text 6, which is also the text of the failure toast in
     * showMessage.
     */
    protected void showNoDataMessage(ViewGroup parent, String message) {
        showMessage(
                parent, message == null ? AppConfig.getInstance(getActivity()).getText(6) : message,
                R.drawable.no_data, 100
        );
    }

    /**
     * shows the alternate no-data picture and posts NoDataImageRunnable with the image 300 ms
     * later.
     */
    void flashNoDataImage(ImageView image) {
        image.setImageResource(R.drawable.no_dataw);
        new Handler().postDelayed(new NoDataImageRunnable(this, image), 300);
    }

    /**
     * uses GONE rather than removing the panel, so the next showMessage can make the same panel
     * visible again.
     */
    protected void hideMessage() {
        if (messageLayout != null) {
            messageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true when the item has any children under template 10, the same query addModuleButtons uses
     * to build its buttons.
     */
    public boolean hasModuleButtons(Context context, int templateId, int moduleId) {
        return DataStore.getChildren(context, templateId, moduleId, 10).size() > 0;
    }

    private void createClickListener() {
        defaultClickListener = new ActionTagClickListener(this);
    }

    /**
     * hook; the base page consumes no touch events.
     */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * toggles the stored bookmark and redraws with config colour 8 for the bookmarked state;
     * returns the new state.
     */
    protected boolean toggleBookmark(ImageView image, SubmitListener item) {
        return updateBookmarkIcon(image, item, AppConfig.getInstance(getActivity()).getColor(8), -1);
    }

    /**
     * flips the stored bookmark first and then draws one of three states from the result. Newly
     * bookmarked gives a fully opaque icon in bookmarkedColour. Un-bookmarked while any child
     * under template 24 is still bookmarked gives the same tint at alpha 128. Otherwise the icon
     * is drawn in plainColour. For example, removing the bookmark from a session that has one
     * bookmarked child leaves a half-transparent bookmark icon. The schedule is refreshed in every
     * case.
     */
    public boolean updateBookmarkIcon(ImageView image, SubmitListener item, int bookmarkedColour, int plainColour) {
        Context c = getActivity();
        ArrayList<Session> itemModules = DataStore.getChildren(c, item.getTemplateId(), item.getModuleId(), 24);
        boolean isBookmarked = BookmarkManager.isBookmarked(getContext(), item);
        // the new state is the opposite of the stored one, so calling this twice restores the
        // original bookmark.
        boolean ischecked = !isBookmarked;
        BookmarkManager.setBookmarked(getContext(), item, ischecked);

        boolean hasScheduledItems = false;
        // only children under template 24 are checked, and the loop stops at the first bookmarked
        // one.
        if (itemModules.size() > 0) {
            for (Session inner : itemModules) {
                if (BookmarkManager.isBookmarked(c, inner)) {
                    hasScheduledItems = true;
                    break;
                }
            }
        }

        if (ischecked) {
            image.setColorFilter(null);
            Bitmap bmp = BitmapUtils.tint(
                    c, R.drawable.icon_bookmark, bookmarkedColour
            );
            image.setImageBitmap(bmp);
            image.setImageAlpha(255);

            // offer to add the event to the calendar
            boolean canBookmark = item.getTemplateId() == 22 || item.getTemplateId() == 101;
            // the calendar offer appears only when an item of template 22 or 101 has just been
            // bookmarked and feature 5 is on; removing a bookmark never asks.
            if (canBookmark && AppConfig.getInstance(c).isEnabled(5)) {

                MessageDialog dlg;
                dlg = new MessageDialog(c);

                dlg.setTitle(c.getString(R.string.event_log));
                dlg.setMessageText(c.getString(R.string.add_event_cal));

                dlg.setNegativeButton(getContext().getString(R.string.no), null);

                // the yes button goes through CalendarPermissionListener with the item; the no
                // button has no listener.
                CalendarPermissionListener listener = new CalendarPermissionListener(
                        this, dlg, item
                );
                dlg.setPositiveButton(getContext().getString(R.string.yes), listener);
                dlg.show();
            }

        } else if (hasScheduledItems) {
            // the half-alpha tint signals that the item itself is not bookmarked while some of its
            // children are.
            image.setColorFilter(null);
            Bitmap bmp = BitmapUtils.tint(
                    c, R.drawable.icon_bookmark, bookmarkedColour
            );
            image.setImageBitmap(bmp);
            image.setImageAlpha(128);
        } else {
            image.setColorFilter(null);
            image.setImageResource(R.drawable.actionbar_bookmark);

            Bitmap bmp = BitmapUtils.tint(
                    c, R.drawable.icon_bookmark, plainColour
            );
            image.setImageBitmap(bmp);
            image.setImageAlpha(255);
        }

        // update schedule
        ScheduleManager.refresh(c);

        return ischecked;
    }

    /**
     * inspects only the first permission in the result and ignores requestCode. An empty array,
     * which is what a cancelled request delivers, skips the check, and every call is still passed
     * on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        int index = 0;
        if (permissions.length > index) {
            String permission = permissions[index];

            switch (permission) {
                case Manifest.permission.WRITE_CALENDAR:
                    onCalendarPermission(grantResults[index]);
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * adds an entry for this page's own template and module ids, not those of the bookmarked item.
     * A SecurityException during the insert shows the same short toast as a denied permission.
     */
    public void onCalendarPermission(int result) {
        // permission granted?
        if (result == PackageManager.PERMISSION_GRANTED) {
            // should have permission to add to calendar now
            try {
                CalendarHelper.addToCalendar(
                        getActivity(), getTemplateId(), getModuleId()
                );
            } catch (SecurityException ex) {
                Toast t = Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.permission_unable_calendar),
                        Toast.LENGTH_SHORT
                );
                t.show();
            }
        } else {
            Toast t = Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.permission_unable_calendar),
                    Toast.LENGTH_SHORT
            );
            t.show();
        }
    }

    /**
     * adds icon entries for one display type, each only when its data exists. Type 102 needs flag
     * 106, 107 needs a page id above 0 in field 201 (the value action 107 opens), and 108 needs a
     * non-empty field 150. Types 103, 104 and 105 need a location on the payload.
     */
    public void addActionItems(
            ListBuilder list, LayoutInflater inflater, ItemConfig sessionConfig, AppConfig config,
            Session payload
    ) {
        switch (sessionConfig.displayType) {
            case 102: {
                if (config.getFlag(templateInfo.templateId, moduleId, 106)) {
                    list.addIconItem(
                            inflater, config.getText(16), sessionConfig.displayType, "bi_33.png",
                            defaultClickListener
                    );
                }

                break;
            }
            case 104:
            // 104 and 105 both add the entry built with DirectionsListener flag true; 104 then
            // breaks, but 105 falls through into the 103 case and adds the entry built with flag
            // false as well. So type 105 yields two entries and types 103 and 104 yield one each.
            case 105: {
                if (SessionFormatter.hasLocation(config, payload.getTemplateId(), payload.getModuleId())) {
                    DirectionsListener listener = new DirectionsListener(
                            this, payload.getTemplateId(), payload.getModuleId(), true
                    );
                    list.addIconItem(
                            inflater, config.getText(24), 104, "bi_38.png", listener
                    );
                }

                // this break is what separates 104 from the fall-through that 105 relies on;
                // removing it would give 104 both entries.
                if (sessionConfig.displayType == 104) {
                    break;
                }
            }
            case 103: {
                if (SessionFormatter.hasLocation(config, payload.getTemplateId(), payload.getModuleId())) {
                    DirectionsListener listener = new DirectionsListener(
                            this, payload.getTemplateId(), payload.getModuleId(), false
                    );
                    list.addIconItem(
                            inflater, config.getText(25), 103, "bi_12.png", listener
                    );
                }

                break;
            }
            case 107: {
                int pageId = config.getInt(templateInfo.templateId, moduleId, 201);
                if (pageId > 0) {
                    list.addIconItem(
                            inflater, config.getText(15), sessionConfig.displayType, "bi_11.png",
                            defaultClickListener
                    );
                }
                break;
            }
            case 108: {
                String url = config.getString(templateInfo.templateId, moduleId, 150);
                if (!TextUtils.isEmpty(url)) {
                    list.addIconItem(
                            inflater, config.getText(25), sessionConfig.displayType, "bi_17.png",
                            defaultClickListener
                    );
                }

                break;
            }
        }
    }

    /**
     * adds one image entry per link and does nothing for a null or empty list. A single
     * SessionClickAction with target 10 serves all entries. The icon name comes from the link's
     * string 15, so a value "7" becomes "bi_7.png".
     */
    public void addButtons(
            ListBuilder inner, AppConfig config, LayoutInflater inflater, Session session,
            ArrayList<Session> links
    ) {
        if (links == null || links.size() == 0) {
            return;
        }

        SessionClickAction listener = new SessionClickAction(this, 10);
        for (Session link : links) {
            String images = config.getString(link.getTemplateId(), link.getModuleId(), 15);
            String icon = String.format(Locale.ENGLISH, "bi_%s.png", images);

            inner.addImageItem(
                    inflater, config.getString(link.getTemplateId(), link.getModuleId(), 1), icon,
                    link.getModuleId(), listener, null
            );
        }
    }

    /**
     * same as addPictureItem with the section closed after the entry.
     */
    public void addTemplateItem(
            ListBuilder inner, ItemConfig item, AppConfig config, LayoutInflater inflater,
            Session session
    ) {
        addPictureItem(inner, item, config, inflater, session, true);
    }

    /**
     * handles only display type 101 and ignores every other type. The item's targetId is both the
     * field read from the session, giving the target's module id, and the template id of the
     * target. The section header is added only when the target has a title, but the entry is added
     * either way. When includeTrailer is set, the section is closed even if no header was opened.
     * Images load from the "t_" prefixed name into the avatar.
     */
    public void addPictureItem(
            ListBuilder inner, ItemConfig item, AppConfig config, LayoutInflater inflater,
            Session session, boolean includeTrailer
    ) {
        if (item.displayType == 101) {
            int targetId = config.getItemInt(session, item.targetId);
            Session target = new Session(targetId, item.targetId);
            String title = config.getString(target.getTemplateId(), target.getModuleId(), 1);

            if (title != null && title.length() > 0) {
                String header = config.getText(131);
                inner.addSectionHeader(header, true, true);
            }

            SpeakerClickListener listener = new SpeakerClickListener(this);
            View iv = inner.addItem(
                    inflater, title, config.getString(target.getTemplateId(), target.getModuleId(), 2),
                    listener, target.getModuleId()
            );

            // ListBuilder may return no view for an entry; then there is nothing to put an avatar
            // on, and no section is closed.
            if (iv == null) {
                return;
            }

            if (includeTrailer) {
                inner.endSection();
            }

            ImageView avatar = (ImageView)iv.findViewById(R.id.list_image);
            avatar.setImageResource(R.drawable.blank_thumbnail);
            String imageName = config.getImageName(target.getTemplateId(), target.getModuleId(), 1);

            if (imageName != null && imageName.length() > 0) {
                Picasso.get()
                        .load(ApiEndpoints.imageBaseUrl + "t_" + imageName)
                        .into(avatar);
            }
        }
    }

    /**
     * adds the entries for one item configuration and returns the sessions it used, or null when
     * there is nothing to show. A linked source (sourceType 101) and a directly related source are
     * looked up differently. Display types without a case still return the list they found, but
     * add no views.
     */
    public ArrayList<Session> addItemsForType(
            ListBuilder inner, ItemConfig item, LayoutInflater inflater, Session session
    ) {
        AppConfig config = AppConfig.getInstance(getContext());
        SessionClickAction listener;
        ArrayList<Session> resources = null;

        // template 26 with target 28 is suppressed entirely when feature 5508 is on.
        if (session.getTemplateId() == 26 && item.targetId == 28 && AppConfig.getInstance(getContext()).isEnabled(5508)) {
            return null;
        }

        listener = new SessionClickAction(this, item.targetId);

        // linked value, so get the linked items requested
        if (item.sourceType == 101) {
            // a linked source returns straight after its own switch, so none of the related-item
            // handling below applies to it.
            resources = DataStore.getLinkedItems(getActivity(), session.getTemplateId(), session.getModuleId(), item.targetId);

            if (resources == null || resources.size() == 0) {
                return null;
            }
            // 100 builds badge entries using the session's field 32 as mapping, 101 builds
            // thumbnails, and 102 and 103 build schedule entries.
            switch (item.displayType) {
                case 100: {
                    String mapping = AppConfig.getInstance(getContext()).getItemString(session, 32);

                    addMappedItems(inner, inflater, listener, resources, mapping);
                    break;
                }
                case 101:
                    addThumbnailItems(inner, inflater, listener, resources);
                    break;
                case 102:
                case 103:
                    addScheduleItems(inner, inflater, listener, resources);
                    break;
            }

            return resources;
        }

        // default instructions where payload is directly related to item
        resources = DataStore.getRelatedItems(
                getActivity(), session.getTemplateId(), session.getModuleId(), item.targetId
        );

        // only display types 100 and 101 add entries on the related path.
        switch (item.displayType) {
            // for display 100, related items under template 24 are always appended to the
            // requested ones. A target of 24 itself returns null, even though the list was filled.
            case 100:
            {
                if (resources == null) {
                    resources = DataStore.getRelatedItems(getActivity(), session.getTemplateId(), session.getModuleId(), 24);
                } else {
                    resources.addAll(DataStore.getRelatedItems(getActivity(), session.getTemplateId(), session.getModuleId(), 24));
                }

                if (resources == null || resources.size() == 0 || item.targetId == 24) {
                    return null;
                }

                // entries are added in SessionComparator order, not in the order the store
                // returned them.
                Collections.sort(resources, new SessionComparator(getActivity()));

                for (Session child : resources) {
                    String subtitle = "";
                    int dateIndex = 0;

                    Session date = DataStore.getParent(getActivity(), child.getTemplateId(), child.getModuleId());
                    if (date != null) {
                        // an entry of template 22 is tagged with its own module id and any other
                        // entry with its parent's, unlike the other helpers, which always tag with
                        // the entry's module id.
                        dateIndex = child.getTemplateId() == 22 ? child.getModuleId() : date.getModuleId();

                        // walk up the parents until template 21, max 3 iterations
                        int count = 0;
                        // climbs at most three more levels looking for template 21 and stops early
                        // at a missing parent. For example, child → parent P (template 23) →
                        // grandparent G (template 21) stops at G after one step and uses G's field
                        // 2. When no level is template 21, the last parent reached is used.
                        while  (count < 3 && date.getTemplateId() != 21) {
                            Session up = DataStore.getParent(getActivity(), date.getTemplateId(), date.getModuleId());
                            if (up == null) {
                                break;
                            }
                            date = up;
                            count++;
                        }

                        subtitle = config.getString(
                                date.getTemplateId(), date.getModuleId(), 2
                        );
                        // the subtitle is two lines: the formatted date, then the child's own
                        // time.
                        subtitle = SessionFormatter.formatDate(subtitle, false) + "\n";
                        subtitle += SessionFormatter.formatTime(child.getTemplateId(), child.getModuleId(), config);
                    }

                    View view = inner.addItem(
                            inflater, config.getString(child.getTemplateId(), child.getModuleId(), 1),
                            subtitle, listener, dateIndex
                    );

                    if (view == null) {
                        continue;
                    }

                    ImageView iv = (ImageView)view.findViewById(R.id.list_image);
                    iv.setImageResource(R.drawable.blank_schedule);

                }
                break;
            }
            // display 101 returns null for an empty list and adds name and second-field entries
            // with a blank thumbnail only; no remote image is loaded for them here.
            case 101:
            {
                if (resources == null || resources.size() == 0) {
                    return null;
                }

                for (Session speaker : resources) {
                    View view = inner.addItem(
                            inflater, config.getItemString(speaker, 1),
                            config.getItemString(speaker, 2), listener, Integer.valueOf(speaker.getModuleId())
                    );
                    if (view == null) {
                        continue;
                    }
                    ImageView iv = (ImageView)view.findViewById(R.id.list_image);
                    iv.setImageResource(R.drawable.blank_thumbnail);
                }

                break;
            }
        }

        return resources;
    }

    /**
     * adds one entry per link, with a badge whenever the mapping gives one for the link's module
     * id. The mapping reads as "from,to" pairs separated by "|".
     */
    public void addMappedItems(
            ListBuilder inner, LayoutInflater inflater, View.OnClickListener listener,
            ArrayList<Session> links, String mapping
    ) {
        AppConfig config = AppConfig.getInstance(getContext());
        HashMap<Integer, Integer> map = new HashMap<>();

        try {
            // a malformed pair stops the parsing but keeps the pairs read before it; for example
            // "5,9|x,2|7,3" leaves only 5→9. A null mapping throws here, is caught, and leaves the
            // map empty, so no badges are shown.
            String[] items = mapping.split("\\|");
            for (String item : items) {
                String[] values = item.split(",");
                int from = Integer.parseInt(values[0]);
                int to = Integer.parseInt(values[1]);
                map.put(from, to);
            }
        } catch (Exception ex) {

        }

        for (Session inner2 : links) {
            String badge = null;
            // a link with module 5 and the pair 5,9 gets its badge text from config string (32, 9,
            // 1); an empty result falls back to a plain entry.
            if (map.containsKey(inner2.getModuleId())) {
                int mapped = map.get(inner2.getModuleId());
                badge = config.getString(32, mapped, 1);
            }

            View view;
            if (TextUtils.isEmpty(badge)) {
                view = inner.addItem(
                        inflater, config.getString(
                                inner2.getTemplateId(), inner2.getModuleId(), 1
                        ), config.getString(inner2.getTemplateId(), inner2.getModuleId(), 2),
                        listener, Integer.valueOf(inner2.getModuleId())
                );
            } else {
                view = inner.addBadgeItem(
                        inflater, config.getString(
                                inner2.getTemplateId(), inner2.getModuleId(), 1
                        ), config.getString(inner2.getTemplateId(), inner2.getModuleId(), 2),
                        badge, 3, listener, Integer.valueOf(inner2.getModuleId())
                );
            }

            if (view == null) {
                continue;
            }

            ImageView iv = (ImageView)view.findViewById(R.id.list_image);
            iv.setImageResource(R.drawable.blank_thumbnail);
            String image = config.getImageName(inner2.getTemplateId(), inner2.getModuleId(), 1);
            if (image != null && image.length() > 0) {
                Picasso.get()
                        .load(ApiEndpoints.imageBaseUrl + "t_" + image)
                        .into(iv);
            }
        }
    }

    /**
     * plain entries with the item's first two strings, each tagged with its module id and showing
     * the "t_" thumbnail when an image name exists.
     */
    public void addThumbnailItems(
            ListBuilder inner, LayoutInflater inflater, View.OnClickListener listener,
            ArrayList<Session> links
    ) {
        AppConfig config = AppConfig.getInstance(getContext());

        for (Session inner2 : links) {
            View view = inner.addItem(
                    inflater, config.getString(inner2.getTemplateId(), inner2.getModuleId(), 1),
                    config.getString(inner2.getTemplateId(), inner2.getModuleId(), 2), listener,
                    Integer.valueOf(inner2.getModuleId())
            );
            if (view == null) {
                continue;
            }
            ImageView iv = (ImageView)view.findViewById(R.id.list_image);
            iv.setImageResource(R.drawable.blank_thumbnail);
            String image = config.getImageName(inner2.getTemplateId(), inner2.getModuleId(), 1);
            if (image != null && image.length() > 0) {
                Picasso.get()
                        .load(ApiEndpoints.imageBaseUrl + "t_" + image)
                        .into(iv);
            }
        }
    }

    /**
     * like addThumbnailItems but with a schedule placeholder and a subtitle of the parent's string
     * 1 plus the link's time. Unlike addItemsForType, the parent's text is not reformatted and no
     * climb towards template 21 happens; a link without a parent gets an empty subtitle.
     */
    public void addScheduleItems(
            ListBuilder inner, LayoutInflater inflater, View.OnClickListener listener,
            ArrayList<Session> links
    ) {
        AppConfig config = AppConfig.getInstance(getContext());

        for (Session link : links) {
            Session date = DataStore.getParent(getActivity(), link.getTemplateId(), link.getModuleId());
            String subtitle = "";

            if (date != null) {
                String date1 = config.getString(date.getTemplateId(), date.getModuleId(), 1) + "\n";
                subtitle = date1 + SessionFormatter.formatTime(link.getTemplateId(), link.getModuleId(), config);
            }

            View view = inner.addItem(
                    inflater, config.getString(link.getTemplateId(), link.getModuleId(), 1), subtitle,
                    listener, Integer.valueOf(link.getModuleId())
            );

            if (view == null) {
                continue;
            }

            ImageView iv = (ImageView)view.findViewById(R.id.list_image);
            iv.setImageResource(R.drawable.blank_schedule);

            String image = config.getImageName(link.getTemplateId(), link.getModuleId(), 1);
            if (image != null && image.length() > 0) {
                Picasso.get()
                        .load(ApiEndpoints.imageBaseUrl + "t_" + image)
                        .into(iv);
            }
        }
    }


    /**
     * adds one TextView per configured subheader item that ends up with text and returns true when
     * at least one was added; createSubheader adds the whole block only in that case. Items of
     * display type 0, unknown source and display combinations, and sources whose value is empty
     * all leave an empty line, which is dropped.
     */
    public boolean addSubheaderLines(LinearLayout head) {
        boolean hasLinkedText = false;
        AppConfig config = AppConfig.getInstance(getActivity());

        for (ItemConfig item : templateInfo.subheaderItems) {
            if (item.displayType == 0) {
                continue;
            }

            TextView line = new TextView(getActivity());
            line.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );
            line.setTextColor(config.getColor(9));

            Session parent;
            switch (item.sourceType) {
                // sourceType 100 reads field targetId of this page itself: display 100 in title
                // size, 101 and 103 in subtitle size, 102 in italic, and 201 and 202 formatted as
                // a day with false and true.
                case 100:
                    switch (item.displayType) {
                        case 100: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextTitle)
                            );
                            line.setText(config.getString(templateInfo.templateId, moduleId, item.targetId));
                            break;
                        }
                        case 101: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(config.getString(templateInfo.templateId, moduleId, item.targetId));
                            break;
                        }
                        case 102: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setTypeface(null, Typeface.ITALIC);
                            line.setText(config.getString(templateInfo.templateId, moduleId, item.targetId));
                            break;
                        }
                        case 103: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(config.getString(templateInfo.templateId, moduleId, item.targetId));
                            break;
                        }
                        case 201: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(
                                    SessionFormatter.formatDay(
                                            config.getString(templateInfo.templateId, moduleId, item.targetId), false
                                    )
                            );
                            break;
                        }
                        case 202: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(
                                    SessionFormatter.formatDay(
                                            config.getString(templateInfo.templateId, moduleId, item.targetId), true
                                    )
                            );
                            break;
                        }
                    }
                    break;
                // sourceType 102 ignores targetId and reads fixed fields: display 104 joins fields
                // 102 and 103 into a range, and display 101 shows the page's time.
                case 102:
                    switch (item.displayType) {
                        case 104: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(DateRangeFormatter.format(
                                    config.getString(templateInfo.templateId, moduleId, 102),
                                    config.getString(templateInfo.templateId, moduleId, 103)
                            ));
                            break;
                        }
                        case 101: {
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            line.setText(SessionFormatter.formatTime(
                                    templateInfo.templateId, moduleId, config
                            ));
                            // the content description replaces "-" with "until", so a screen
                            // reader reads a time range as words instead of a dash.
                            line.setContentDescription(line.getText().toString().replace("-", "until"));
                            break;
                        }
                    }
                    break;

                // sourceType 109 reads field targetId of the parent page; without a parent the
                // line stays empty and is dropped below.
                case 109:
                    parent = DataStore.getParent(
                            getActivity(), templateInfo.templateId, moduleId
                    );
                    if (parent == null) {
                        break;
                    }

                    switch (item.displayType) {
                        case 100:
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextTitle)
                            );
                            break;
                        case 101:
                            line.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle)
                            );
                            break;
                    }
                    line.setText(config.getString(parent.getTemplateId(), parent.getModuleId(), item.targetId));
                    break;
            }


            // lines with empty text are skipped, so an empty field never leaves a blank gap in the
            // subheader.
            if (line.getText().length() > 0) {
                head.addView(line);
                hasLinkedText = true;
            }
        }

        return hasLinkedText;
    }

    // three taps on the header hide the page below it until it is tapped three times again
    void hideContentForSafety(ImageView icon) {
        // the icon's own alpha holds the state: 255 means the content is showing, so this call
        // hides it, and any other alpha shows it again. INVISIBLE keeps each child's space, so the
        // layout does not shift.
        int visibility = icon.getImageAlpha() == 255 ? View.INVISIBLE : View.VISIBLE;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            // the icon itself is skipped so it stays visible and can be tapped to restore the
            // page; this works only if the icon is a direct child of contentLayout, as the
            // buildContent header is.
            if (child != icon) {
                child.setVisibility(visibility);
            }
        }
        // the dimmed icon marks the hidden state, and the next call reads this alpha back to
        // decide the opposite action.
        icon.setImageAlpha(visibility == View.VISIBLE ? 255 : 128);
    }

    public void addTagItems(ListBuilder list, LayoutInflater inflater, Session session) {
        AppConfig config = AppConfig.getInstance(getActivity());
        TagClickListener listener = new TagClickListener(this);
        // one entry per tag linked under template 5, labelled with the tag's string 1 and carrying
        // the tag's module id for TagClickListener.
        for (Session tag : DataStore.getLinkedItems(getActivity(), session.getTemplateId(), session.getModuleId(), 5)) {
            list.addIconItem(inflater, config.getString(5, tag.getModuleId(), 1), tag.getModuleId(), "bi_3.png", listener);
        }
    }

    void openNewsForTag(Integer tag) {
        // opens the news template with the tag id as module id and no extras.
        openItem(NEWS_TEMPLATE, tag, null);
    }

    public void addModuleButtons(
            ListBuilder inner, AppConfig config, LayoutInflater inflater, Session session
    ) {
        // the same template 10 children that hasModuleButtons counts.
        ArrayList<Session> links = DataStore.getChildren(getActivity(), session.getTemplateId(), session.getModuleId(), 10);
        addButtons(inner, config, inflater, session, links);
    }

    /**
     * builds the action strip and returns null when none of its four groups would show. Notes need
     * the template flag and feature 3, favourites need their flag and feature 2, tracking needs a
     * tracked template, and comments need Session.commentsEnabled. Each group that does not apply
     * is removed and its field set to null, and fetchStatus and handleStatusResponse treat a null
     * field as "not shown".
     */
    public View getActionBarView() {
        AppConfig config = AppConfig.getInstance(getActivity());
        boolean commentsEnabled = config.isEnabled(3);
        boolean exportEnabled = config.isEnabled(2);

        boolean showComments = Session.commentsEnabled(getActivity(), this);

        // this early test looks only at the page's own template for tracking, while the tracking
        // group below also accepts a tracked child template.
        if (
                (templateInfo.notesFlag == 0 || !commentsEnabled) &&
                (templateInfo.favouritesFlag == 0 || !exportEnabled) &&
                !SessionAttendance.isTracked(getActivity(), templateInfo.templateId) &&
                !showComments
        ) {
            return null;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup userMenu = (ViewGroup)inflater.inflate(R.layout.action_bar, null);

        notesGroup = (ViewGroup)userMenu.findViewById(R.id.action_bar_notes);
        favouritesGroup = (ViewGroup)userMenu.findViewById(R.id.action_bar_favourites);
        trackingGroup = (ViewGroup)userMenu.findViewById(R.id.action_bar_tracking);
        commentsGroup = (ViewGroup)userMenu.findViewById(R.id.action_bar_comments);

        // comments get their own click listener and a tint in colour 8; the count badge is filled
        // later by showCommentsBadge.
        if (!showComments) {
            userMenu.removeView(commentsGroup);
            commentsGroup = null;
        } else {
            // add click handler
            OpenPageClickListener listener = new OpenPageClickListener(this);
            commentsGroup.setOnClickListener(listener);

            ImageView ico = (ImageView)commentsGroup.getChildAt(0);
            Bitmap bmp = BitmapUtils.tint(
                    getActivity(), R.drawable.actionbar_comments, config.getColor(8)
            );
            ico.setImageBitmap(bmp);

            TextView text = (TextView)userMenu.findViewById(R.id.action_bar_comments_text);
            text.setText(config.getText(82));
        }

        // tracking also needs a visit state; a page already visited shows the tick straight away
        // instead of waiting for the status reply.
        if (
                visitState == null || (
                        !SessionAttendance.isTracked(getActivity(), templateInfo.childTemplateId) &&
                        !SessionAttendance.isTracked(getActivity(), templateInfo.templateId)
                )
        ) {
            userMenu.removeView(trackingGroup);
            trackingGroup = null;
        } else {
            if (visitState.visited) {
                ImageView ico = (ImageView)trackingGroup.getChildAt(0);
                Bitmap bmp = BitmapUtils.tint(
                        getActivity(), R.drawable.icon_tick, config.getColor(8)
                );
                ico.setImageBitmap(bmp);
            }

            TextView text = (TextView)userMenu.findViewById(R.id.action_bar_tracking_text);
            text.setText(config.getText(64));
        }

        // favourites are removed when the template flag is 0 or feature 2 is off; when kept, the
        // icon is tinted only while this page is bookmarked.
        if (templateInfo.favouritesFlag == 0) {
            userMenu.removeView(favouritesGroup);
            favouritesGroup = null;
        } else {
            if (!exportEnabled) {
                userMenu.removeView(favouritesGroup);
                favouritesGroup = null;
            } else {
                boolean favourited = BookmarkManager.isBookmarked(getContext(), this);
                if (favourited) {
                    ImageView ico = (ImageView)favouritesGroup.getChildAt(0);
                    Bitmap bmp = BitmapUtils.tint(
                            getActivity(), R.drawable.actionbar_bookmark, config.getColor(8)
                    );
                    ico.setImageBitmap(bmp);
                }

                TextView text = (TextView)userMenu.findViewById(R.id.action_bar_favourites_text);
                text.setText(config.getText(12));

                favouritesGroup.setOnClickListener(new ImageClickListener(this));
            }
        }

         // notes are gated by the template's notes flag and feature 3.
         if (templateInfo.notesFlag == 0 || !commentsEnabled) {
            userMenu.removeView(notesGroup);
            notesGroup = null;
         } else {
             // check for a stored note
             Context c = getContext();
             // the note is read from a cache entry keyed by this page with type 2; a non-empty
             // value tints the icon to show that a note exists.
             CacheStore tempStore = new CacheStore(c);
             CacheEntry info = tempStore.get(
                     CacheStore.keyFor(this, 2), 2
             );
             if (info != null && !TextUtils.isEmpty(info.value)) {
                 ImageView ico = (ImageView)notesGroup.getChildAt(0);
                 Bitmap bmp = BitmapUtils.tint(
                         getActivity(), R.drawable.actionbar_notes, config.getColor(8)
                 );
                 ico.setImageBitmap(bmp);
             }

             TextView text = (TextView)userMenu.findViewById(R.id.action_bar_notes_text);
             text.setText(config.getText(14));

             CalendarExportListener listener = new CalendarExportListener(this);
             notesGroup.setOnClickListener(listener);
         }

        return userMenu;
    }

    /**
     * ignores the session argument and always lists the children of this page under
     * child.targetId. ItemViewFactory builds each view by display type, views it cannot build are
     * skipped, and each view is tagged with its module id for the shared SessionClickAction.
     */
    public void addTaggedItems(
            ListBuilder inner, ItemConfig child, AppConfig config, LayoutInflater inflater,
            Session session
    ) {

        View.OnClickListener listener = new SessionClickAction(this, child.targetId);
        ArrayList<Session> links = DataStore.getChildren(
                getActivity(), templateInfo.templateId, moduleId, child.targetId
        );

        for (Session link : links) {
            View view = ItemViewFactory.createView(getActivity(), inflater, link, child.displayType);
            if (view != null) {
                view.setTag(link.getModuleId());
                view.setOnClickListener(listener);
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.list_selector);
                inner.addView(view);
            }
        }
    }

    /**
     * adds contact entries for fields 110 to 116 of the payload; each getString result must be
     * non-null, since contains is called on it. A value containing ";" is split into one entry per
     * non-blank part, each tagged with its own text and a field-specific listener. Otherwise a
     * single entry is tagged with the field number and uses defaultClickListener, matching the
     * handleAction cases 110 to 116.
     */
    public void addSplitItems(ListBuilder list, LayoutInflater inflater, AppConfig config, Session payload) {
        String accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 110);

        if (accounts.contains(";")) {
            String[] items = accounts.split(";");
            for (String link : items) {

                // parts are trimmed and blank ones skipped, so "a; ;b" gives entries "a" and "b".
                link = link.trim();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }

                list.addIconItem(inflater, link, link, "bi_7.png", new ShareTagListener(this));
            }
        } else {
            list.addIconItem(inflater, accounts, 110, "bi_7.png", defaultClickListener);
        }

        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 111);
        if (accounts.contains(";")) {
            String[] items = accounts.split(";");
            for (String link : items) {

                link = link.trim();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                list.addIconItem(inflater, link, link, "bi_6.png", new TagGroupClickListener(this));
            }
        } else {
            list.addIconItem(inflater, accounts, 111, "bi_6.png", defaultClickListener);
        }

        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 112);
        if (accounts.contains(";")) {
            String[] items = accounts.split(";");
            for (String link : items) {

                link = link.trim();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                list.addIconItem(inflater, link, link, "bi_5.png", new TagLinkClickListener(this));
            }
        } else {
            list.addIconItem(inflater, accounts, 112, "bi_5.png", defaultClickListener);
        }

        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 113);
        if (accounts.contains(";")) {
            String[] items = accounts.split(";");
            for (String link : items) {

                link = link.trim();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                list.addIconItem(inflater, link, link, "bi_4.png", new TagItemClickListener(this));
            }
        } else {
            list.addIconItem(inflater, accounts, 113, "bi_4.png", defaultClickListener);
        }

        // fields 114 and 116 are never split and always give exactly one entry.
        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 114);
        list.addIconItem(inflater, accounts, 114, "bi_1.png", defaultClickListener);

        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 115);
        if (accounts.contains(";")) {
            String[] items = accounts.split(";");
            for (String link : items) {

                link = link.trim();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                list.addIconItem(inflater, link, link, "bi_3.png", new TagDetailClickListener(this));
            }
        } else {
            list.addIconItem(inflater, accounts, 115, "bi_3.png", defaultClickListener);
        }

        accounts = config.getString(payload.getTemplateId(), payload.getModuleId(), 116);
        list.addIconItem(inflater, accounts, 116, "bi_2.png", defaultClickListener);
    }

    // shows the number of comments, highlighted when unread
    protected void showCommentsBadge(int count, boolean unread) {
        // highlighting needs both an unread state and a count above zero, so count 0 with unread
        // true gives the plain colour.
        boolean highlight = unread && count > 0;

        // requires commentsGroup to be present; handleStatusResponse checks that before calling.
        BadgeView badge = (BadgeView)commentsGroup.findViewById(R.id.action_bar_comments_badge);
        badge.setColors(
                highlight ? -2930634 : -8487298,
                getResources().getColor(R.color.actionBarBackground)
        );

        badge.setText(Integer.toString(count));

        // BadgeRevealRunnable gets the badge 800 ms after the text and colours are set.
        new Handler().postDelayed(new BadgeRevealRunnable(this, badge), 800);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && contentLayout != null) {
            // only a page whose layout was already built reacts when shown again; it reloads the
            // stored visit state before fetching status, so the request reflects what was saved
            // while the page was hidden.
            visitState = SessionAttendance.load(getActivity(), this);
            fetchStatus();
        }
    }

    /**
     * empty hooks for subclasses, not called anywhere in this class.
     */
    public void onEnter() {

    }

    public void onExit() {

    }

    /**
     * false makes buildContent create the image header; a subclass returns true when it draws its
     * own header.
     */
    protected boolean hasHeader() {
        return false;
    }

    protected void onTabSelected(int templateId) {
    }

    protected void onTabUnselected(int templateId) {

    }

    /**
     * called only when onCreateView returns the cached rootView.
     */
    protected void onResumeView() {

    }

    public void invalidateAdapter() {
        // reloads items with back set to true; any view showing them is not rebuilt here.
        loadItems(true);
    }

    /**
     * takes the window token from the container saved in onCreateView, so it requires that
     * onCreateView ran with a non-null container.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
    }

    /**
     * hides the keyboard first, then asks ItemLoader to open the page with this fragment as the
     * source and the current nesting level.
     */
    public void openItem(int templateId, int moduleId, Object extras) {
        hideKeyboard();
        ItemLoader.openPage(
                getActivity(), getPageModel(), templateId, moduleId, extras, this, nestingLevel, 0
        );
    }

    public void showProgress(String message) {
        // a null message falls back to config text 7.
        String text = message == null ? AppConfig.getInstance(getActivity()).getText(7) : message;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * safe to call repeatedly; the field is cleared after the dismiss so a second call does
     * nothing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public void showLoading() {
        showLoadingIn((ViewGroup) rootView);
    }

    /**
     * removes a previous bar through hideLoading before adding a new one centred in the parent.
     * The 200 dp top padding pushes the spinner below the exact centre, and a failed add is only
     * logged.
     */
    public void showLoadingIn(ViewGroup parent) {
        if (progressBar != null) {
            hideLoading();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        Context context = parent.getContext();
        progressBar = new ProgressBar(context);
        progressBar.setPadding(0, DeviceUtils.dpToPx(200, context), 0, 0);
        try {
            parent.addView(progressBar, params);
        } catch (Exception ex) {
            AppLog.error(ex.getMessage());
        }
    }

    /**
     * removes the bar from rootView; failures are logged instead of thrown.
     */
    public void hideLoading() {
        if (progressBar != null) {
            try {
                ((ViewGroup) rootView).removeView(progressBar);
            } catch (Exception ex) {
                AppLog.error(ex.getMessage());
            }
        }
    }

    /**
     * routes a numeric action code to a page or an outside app; unknown codes do nothing.
     */
    void handleAction(int action) {
        AppConfig config = AppConfig.getInstance(getActivity());
        int pageId;
        ActionPayload payload;

        switch (action) {
            case 6: // from banner
                // action 6 reads the banner's linked template and module from fields 131 and 132,
                // reports the banner tap, and opens the target only when both ids are non-zero.
                int bannerTemplateId = config.getLinkedId(6, bannerId, 131);
                int bannerModuleId = config.getLinkedId(6, bannerId, 132);
                ErrorReporter.report(getActivity(), 6, bannerId);
                if (bannerTemplateId != 0 && bannerModuleId != 0) {
                    openItem(bannerTemplateId, bannerModuleId, null);
                }
                break;
            case 107: // page navigation
                // opens template 201 with the page id from field 201, the same value
                // addActionItems checks for display type 107, and passes this page as a Session.
                pageId = config.getInt(templateInfo.templateId, moduleId, 201);
                openItem(201, pageId, new Session(moduleId, templateInfo.templateId));
                break;
            case 108:
                // feature 8192 chooses between opening template 96 with module 1 and a payload
                // whose navigation target is (86, moduleId), and opening it with module 0 and this
                // page as a Session.
                if (AppConfig.getInstance(getContext()).isEnabled(8192)) {
                    payload = new ActionPayload();
                    payload.navigation.target = new IdPair(86, moduleId);
                    openItem(96, 1, payload);
                } else {
                    openItem(96, 0, new Session(moduleId, templateInfo.templateId));
                }
                break;
            case 102:
                // the question page is built directly with the default template and module 0,
                // placed one nesting level deeper, given this page as its argument, and pushed
                // through the activity instead of going through openItem.
                AskQuestionPage page = new AskQuestionPage();
                page.setup(ItemLoader.getDefaultTemplate(), 0, parentListener);
                page.setNestingLevel(nestingLevel + 1);
                page.applyArguments(new Session(moduleId, templateInfo.templateId));
                getPageModel().pushPage(page, nestingLevel, true);
                break;
            case 110:
                // the remaining actions hand field 110 to 116 of this page to BrowserUtils, each
                // with the opener that matches its field; 110 and 112 both open as a URL.
                BrowserUtils.openUrl(getActivity(), config.getString(templateInfo.templateId, moduleId, 110));
                break;
            case 112:
                BrowserUtils.openUrl(getActivity(), config.getString(templateInfo.templateId, moduleId, 112));
                break;
            case 114:
                BrowserUtils.openMail(getActivity(), config.getString(templateInfo.templateId, moduleId, 114));
                break;
            case 115:
                BrowserUtils.openHashtag(getActivity(), config.getString(templateInfo.templateId, moduleId, 115));
                break;
            case 116:
                BrowserUtils.openPhone(getActivity(), config.getString(templateInfo.templateId, moduleId, 116));
                break;
            case 111:
                BrowserUtils.openProfile(getActivity(), config.getString(templateInfo.templateId, moduleId, 111));
                break;
            case 113:
                BrowserUtils.openGroup(getActivity(), config.getString(templateInfo.templateId, moduleId, 113));
                break;
        }
    }
}
