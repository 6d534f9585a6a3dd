/*
 * Builds the detail screen for one scheduled item: a coloured subheader with title, subtitle and a
 * date, room and speaker header, then a body with an action grid, an optional interactive-session
 * button, track and stream capsules, description and speaker sections, per-child-session sections
 * and an embedded feedback form. buildSubheader assigns the dataStore field, colours, spacing and
 * inflater that populate and every builder method read later, so it has to run before populate.
 * populate calls bindHeader before buildActionGrid because the grid's room, AAQ and feedback items
 * depend on the ids and flags bindHeader stores. Bookmark image views collected while building are
 * kept in bookmarkIcons and recoloured together by updateBookmarkIcons. The action items are
 * refreshed on resume, after data loads and after each submit result.
 */
package au.com.welvavan.evie.Core.Page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.LayoutFactory;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.SessionClickAction;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.schedule.ScheduleManager;
import au.com.welvavan.evie.Views.MessageDialog;
import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Also acts as the SubmitListener passed to the embedded feedback form, so the form's result comes
 * back through onSubmitResult.
 */
public class SessionDetailPage extends BaseContentPage implements SubmitListener
{
    /**
     * Assigned in buildSubheader and reused by the header, the interactive button and every
     * row-adding helper, so it is null until buildSubheader has run.
     */
    private LayoutInflater inflater;
    /**
     * darkGreyColor tints unbookmarked icons and stream capsules; accentColor tints bookmarked or
     * locked icons.
     */
    int darkGreyColor, accentColor;
    private int headerBackgroundColor, headerTextColor;
    /**
     * Set to 8dp in pixels in buildSubheader; largeSpacing below is the matching 16dp value.
     */
    int smallSpacing;
    private int largeSpacing;
    /**
     * Holds the AppConfig instance that supplies colours, strings, flags and linked ids; it is
     * assigned in buildSubheader, so populate and the builders rely on that call having happened.
     */
    AppConfig dataStore;
    private View sessionHeaderView;
    /**
     * Builder over bodyLayout that holds the interactive-button group and is closed with end()
     * once the feedback section has been added.
     */
    ListBuilder sectionBuilder;
    private Session primarySession;
    /**
     * Children of type 24 for this page; an empty list sends populate down the path where each
     * data section creates its own row.
     */
    ArrayList<Session> sessionList;
    LinearLayout feedbackHolder;
    private TextView subtitleView;
    /**
     * Filled in addActionItems in the order the grid shows them, left to right and then top to
     * bottom.
     */
    ArrayList<SessionActionItem> actionItems = new ArrayList<>();
    private boolean hasFeedback = false;
    private boolean hasAaq = false;
    /**
     * Zero means no linked room; bindHeader then hides the header's room row and addRoomAction
     * adds no grid item.
     */
    int roomId = 0;
    private int speakerId = 0;
    /**
     * Set in bindHeader; a non-zero value adds the feedback grid item, and only a positive value
     * lets buildFeedbackSection go on.
     */
    int feedbackSessionId = 0;
    private boolean commentsEnabled = false;
    /**
     * Stored by setComments and pushed to the comments badge in onDataLoaded.
     */
    int commentCount = 0;
    /**
     * Set once a submit returns 200; while it is true the base show and hide calls in showIfIdle
     * and hideIfIdle are skipped.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Each icon carries an Integer tag: 0 for the page-level icon from the action grid, or a
     * session id for an icon in a child-session row.
     */
    private List<ImageView> bookmarkIcons = new ArrayList<>();
    /**
     * The hide and show flags below are read in populate, before bindHeader and the builders use
     * them.
     */
    private boolean hideSubtitle = false;
    private boolean hideTrackCapsule = false;
    private boolean hideTrackList = false;
    private boolean hideRoom = false;
    private boolean hideSpeaker = false;
    private boolean showFeedback = true;
    boolean showDetails = true;

    /**
     * Brings every grid item's state up to date each time the page resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        for (SessionActionItem item : actionItems)
            item.refresh();
    }

    /**
     * Keeps the base view unchanged.
     */
    @Override
    protected View createView(LayoutInflater inflater)
    {
        return super.createView(inflater);
    }

    /**
     * Builds the vertical subheader under the header view and stores the appearance values the
     * rest of the page uses.
     */
    @Override
    protected void buildSubheader()
    {
        // Appearance
        dataStore = AppConfig.getInstance(getContext());
        // Colour 11 is also applied to the interactive button's heading, so the accent matches
        // across the page.
        accentColor = dataStore.getColor(11);

        headerBackgroundColor = dataStore.getColor(8);
        headerTextColor = dataStore.getColor(9);
        darkGreyColor = getResources().getColor(R.color.schedule_dark_grey);

        // At a density of 2.0, for example, these give 32px and 16px.
        largeSpacing = DeviceUtils.dpToPx(16, getActivity());
        smallSpacing = DeviceUtils.dpToPx(8, getActivity());

        LinearLayout.LayoutParams linLayoutParam;
        subheader = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below the base header so the two stack in the root RelativeLayout.
        lp.addRule(RelativeLayout.BELOW, headerId);
        subheader.setLayoutParams(lp);
        subheader.setOrientation(LinearLayout.VERTICAL);
        // The top padding adds the system top inset so the title sits below it.
        subheader.setPadding(largeSpacing, largeSpacing + DeviceUtils.getTopInset(getActivity()), largeSpacing, largeSpacing);
        subheader.setBackgroundColor(headerBackgroundColor);
        subheader.setId(R.id.def_subheader);

        TextView titleView = new TextView(getActivity());
        linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(linLayoutParam);
        titleView.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
        // Text field 1 of this item; the subtitle uses field 7, and bindHeader hides it when field
        // 7 is empty.
        titleView.setText(AppConfig.getInstance(getActivity()).getText(templateRef.templateId, moduleId, 1));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
        subheader.addView(titleView);


        subtitleView = new TextView(getActivity());
        linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleView.setLayoutParams(linLayoutParam);
        subtitleView.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
        subtitleView.setText(AppConfig.getInstance(getActivity()).getText(templateRef.templateId, moduleId, 7));
        subtitleView.setTypeface(null, Typeface.ITALIC);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSessionSubtitle));
        subheader.addView(subtitleView);

        inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so the XML root's layout params are dropped and the
        // subheader's LinearLayout supplies default ones.
        sessionHeaderView = inflater.inflate(R.layout.session_header, null);
        sessionHeaderView.setBackgroundColor(headerBackgroundColor);
        subheader.addView(sessionHeaderView);

        contentLayout.addView(subheader);
    }

    /**
     * Lays out the body in a fixed order: header binding, action grid, interactive button,
     * capsules, data and session sections, feedback form, then the bookmark tints, which need
     * every bookmark icon to be registered first.
     */
    @Override
    public void populate(RelativeLayout rootView)
    {
        super.populate(rootView);

        titleBar.setBackgroundColor(getResources().getColor(R.color.actionBarBackground));
        bodyLayout.setBackgroundColor(getResources().getColor(R.color.actionBarBackground));

        // The size of this list picks which branch builds the data sections below.
        sessionList = DataStore.getChildren(getActivity(), getTemplateId(), getModuleId(), 24);
        // These base-class layouts are only created when comments or attendance are enabled.
        if (Session.hasComments(getActivity(), this))
            commentsLayout = new LinearLayout(getContext());
        if (SessionAttendance.isEnabled(getActivity(), 22))
            attendedLayout = new LinearLayout(getContext());

        // Each flag is read from the same (2, 1, key) location, with a different key per option.
        hideSubtitle = dataStore.getFlag(2, 1, 5500);
        hideTrackCapsule = dataStore.getFlag(2, 1, 5501);
        hideTrackList = dataStore.getFlag(2, 1, 5502);
        hideRoom = dataStore.getFlag(2, 1, 5503);
        hideSpeaker = dataStore.getFlag(2, 1, 5504);
        showFeedback = dataStore.getFlag(2, 1, 5505);
        showDetails = dataStore.getFlag(2, 1, 5004);
        // Must come before buildActionGrid, which reads the roomId, hasAaq and feedbackSessionId
        // values it sets.
        bindHeader();

        sectionBuilder = new ListBuilder(getContext(), bodyLayout);

        buildActionGrid();
        buildInteractiveButton();
        buildStreamCapsules();

        // With child sessions, the data fields share one row via addDetailSections and per-session
        // sections follow; otherwise each helper gets a null builder and makes its own row only
        // when it has content.
        if(sessionList.size() > 0)
        {
            addDetailSections();
            buildSessionSections();
        }
        else
        {
            addDescription(null);
            addSpeakerLink(null);
            addSpeakerList(null);
            addSessionLinks(null);
            addChildSessions(null);
        }

        buildFeedbackSection();
        updateBookmarkIcons();
    }

    /**
     * Creates one row and one builder shared by all the data helpers; each helper skips itself
     * when it has nothing to show, but the row is created either way.
     */
    private void addDetailSections()
    {
        // a section for all the data fields
        LinearLayout dataSection = LayoutFactory.createRow(getContext(), bodyLayout);
        ListBuilder dataBuilder = new ListBuilder(getContext(), dataSection);

        addDescription(dataBuilder);
        addSpeakerLink(dataBuilder);
        addSpeakerList(dataBuilder);
        addSessionLinks(dataBuilder);
        addChildSessions(dataBuilder);
    }




    /**
     * Requests server data for this item, asking for scan, comment and interactive-session checks,
     * and runs the task on the thread pool rather than the default serial executor.
     */
    @Override
    protected void fetchSessionData()
    {
        try
        {
            JSONObject params = AppConfig.getRequestParams(getActivity());
            params.put("checkScans", true);
            params.put("checkComments", true);
            // True only when buildInteractiveButton has cached a button under key 550.
            params.put("checkInteractiveSession", findCachedView(550) != null);
            params.put("templateId", templateRef.templateId);
            params.put("moduleId", moduleId);
            // Any exception while building the parameters or starting the task ends the method
            // with no request sent.
            new SessionDataTask(this, ApiEndpoints.getSessionDetailsUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{params});
        }
        catch (Exception e)
        {
        }
    }

    /**
     * After the base handles the response, refreshes each grid item and gives the comments badge
     * the count and flag last stored by setComments.
     */
    @Override
    protected void onDataLoaded(JSONObject data)
    {
        super.onDataLoaded(data);

        for (SessionActionItem action : actionItems)
        {
            action.refresh();
            action.updateBadge(SessionActionType.COMMENTS, commentCount, commentsEnabled);
        }
    }

    /**
     * Suppressed once a submit has succeeded, so the base idle handling no longer runs.
     */
    @Override
    protected void showIfIdle()
    {
        if (!submitting.get())
            super.showIfIdle();
    }

    @Override
    protected void hideIfIdle()
    {
        if (!submitting.get())
            super.hideIfIdle();
    }

    /**
     * Only stores the values; the badges change when onDataLoaded calls updateBadge.
     */
    @Override
    protected void setComments(int count, boolean enabled)
    {
        commentsEnabled = enabled;
        commentCount = count;
    }

    /**
     * Maps the result code to a dialog: 200 marks feedback as submitted, saves that and refreshes
     * the grid; 0 shows a connection error; any other code, such as 500, shows the generic submit
     * error.
     */
    @Override
    protected void showSubmitResult(int result)
    {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setDismissButton(dataStore.getString(AppLog.BTN_OK), null);

        if (result == 200) // success
        {
            submitting.set(true);
            dialog.setTitle(dataStore.getString(AppLog.SUBMIT_SUCCESS_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.SUBMIT_SUCCESS_MESSAGE));
            FeedbackState.submitted = true;
            FeedbackState.save(getContext());
            for (SessionActionItem item : actionItems)
                item.refresh();
        }
        else if (result == 0)
        {
            dialog.setTitle(dataStore.getString(AppLog.ERROR_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.CONNECTION_ERROR_MESSAGE));
        }
        else
        {
            dialog.setTitle(dataStore.getString(AppLog.ERROR_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.SUBMIT_ERROR_MESSAGE));
        }
        dialog.applyStyle();
        dialog.show();
    }

    /**
     * Callback from the embedded feedback form; same layout as showSubmitResult, but on 200 it
     * clears the saved submitted state and shows the cleared message.
     */
    @Override
    public void onSubmitResult(int result)
    {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setDismissButton(dataStore.getString(AppLog.BTN_OK), null);

        if (result == 200) // success
        {
            submitting.set(true);
            dialog.setTitle(dataStore.getString(AppLog.SUBMIT_SUCCESS_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.SUBMIT_CLEARED_MESSAGE));
            FeedbackState.submitted = false;
            FeedbackState.save(getContext());
            for (SessionActionItem item : actionItems)
                item.refresh();
        }
        else if (result == 0)
        {
            dialog.setTitle(dataStore.getString(AppLog.ERROR_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.CONNECTION_ERROR_MESSAGE));
        }
        else
        {
            dialog.setTitle(dataStore.getString(AppLog.ERROR_TITLE));
            dialog.setMessageText(dataStore.getString(AppLog.SUBMIT_ERROR_MESSAGE));
        }
        dialog.applyStyle();
        dialog.show();
    }


    /**
     * When flag 5507 is on, nested sessions are not listed; their type-10 children are merged into
     * the parent's list instead.
     */
    private boolean hasNestedSessions(){
        return AppConfig.getInstance(getContext()).isEnabled(5507);
    }

    /**
     * Reads the linked room, speaker, feedback and AAQ values, then fills the inflated header's
     * date, room and speaker rows and hides rows that have nothing to show.
     */
    private void bindHeader()
    {
        roomId = dataStore.getLinkedItemId(this, 97);
        speakerId = dataStore.getLinkedItemId(this, 26);
        feedbackSessionId = dataStore.getLinkedId(templateRef.templateId, moduleId, 201);
        hasAaq = dataStore.getFlag(getTemplateId(), getModuleId(), 106);

        // we need to determine the session for the date text view

        primarySession = DataStore.getPrimarySession(getContext(), getTemplateId(), getModuleId());
        // A primary session of type 23 is resolved again from its own type and id, so the date
        // comes from the session it points at.
        if(primarySession.getType() == 23)
            primarySession = DataStore.getPrimarySession(getContext(), primarySession.getType(), primarySession.getId());

        // DATE
        TextView dateView = (TextView) sessionHeaderView.findViewById(R.id.session_text_date);
        dateView.setTextColor(headerTextColor);
        // Shows the primary session's text field 1 followed by a comma and this item's formatted
        // time.
        dateView.setText(dataStore.getSessionText(primarySession, 1) + ", " + SessionFormatter.formatTime(getTemplateId(), getModuleId(), dataStore));
        ImageView dateIconView = (ImageView) sessionHeaderView.findViewById(R.id.session_icon_date);
        dateIconView.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_calendar, headerTextColor));

        // ROOM
        if(roomId != 0 && !hideRoom){
            TextView roomView = (TextView) sessionHeaderView.findViewById(R.id.session_text_room);
            roomView.setTextColor(headerTextColor);
            roomView.setText(dataStore.getText(97, roomId, 1));
            ImageView roomIconView = (ImageView) sessionHeaderView.findViewById(R.id.session_icon_room);
            roomIconView.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_location, headerTextColor));
        }
        else
        {
            sessionHeaderView.findViewById(R.id.session_room_container).setVisibility(View.GONE);
        }

        // SPEAKER
        if(speakerId != 0 && !hideSpeaker){
            TextView speakerView = (TextView) sessionHeaderView.findViewById(R.id.session_text_speaker);
            speakerView.setTextColor(headerTextColor);
            speakerView.setText(dataStore.getText(26, speakerId, 1));
            ImageView speakerIconView = (ImageView) sessionHeaderView.findViewById(R.id.session_icon_speaker);
            speakerIconView.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_speaker, headerTextColor));
        }
        else
        {
            sessionHeaderView.findViewById(R.id.session_speaker_container).setVisibility(View.GONE);
        }

        // SUBTITLE
        if(TextUtils.isEmpty(AppConfig.getInstance(getContext()).getText(templateRef.templateId, moduleId, 7)) || hideSubtitle)
            subtitleView.setVisibility(View.GONE);
    }



    /**
     * Lays the grid items out in 3 or 4 equal-width columns, whichever leaves fewer empty cells in
     * the last row, with 4 winning ties.
     */
    private void buildActionGrid()
    {
        LinearLayout actionSection = LayoutFactory.createRow(getContext(), bodyLayout, new int[]{largeSpacing, largeSpacing, largeSpacing, smallSpacing});
        // Starts from an empty list so the grid holds only the items added below.
        actionItems = new ArrayList<>();
        addActionItems();
        // Examples: 5 items give 1 empty cell for 3 columns and 3 for 4, so 3 columns in 2 rows; 7
        // items give 2 and 1, so 4 columns in 2 rows; 0 items give 0 and 0, so 4 columns and no
        // rows.
        int emptySlots3 = (actionItems.size() % 3 == 0) ? 0 : 3 - (actionItems.size() % 3);
        int emptySlots4 = (actionItems.size() % 4 == 0) ? 0 : 4 - (actionItems.size() % 4);
        int columns = (emptySlots4 > emptySlots3) ? 3 : 4;
        int rows = (int) Math.ceil(actionItems.size() / (double) columns);
        for (int i = 0; i < rows; i++)
        {
            LinearLayout row = new LinearLayout(getContext());
            row.setBackgroundColor(0xFFFFFFFF);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // With a weight sum equal to the column count and weight 1 on each cell, every cell
            // gets the same width.
            row.setWeightSum(columns);

            for (int j = 0; j < columns; j++)
            {
                int itemIndex = i * columns + j;

                if (itemIndex >= actionItems.size())
                {
                    // Filler cells with the same weight and margins keep a short last row's items
                    // the same width as those above.
                    RelativeLayout emptyArea = new RelativeLayout(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.leftMargin = DeviceUtils.dpToPx(8, getContext());
                    lp.rightMargin = DeviceUtils.dpToPx(8, getContext());
                    lp.topMargin = smallSpacing;
                    emptyArea.setLayoutParams(lp);
                    row.addView(emptyArea);

                }
                else
                {
                    ViewGroup newItem = (ViewGroup) actionItems.get(itemIndex).getView();

                    // The bookmark item's first ImageView is tagged 0 and registered;
                    // BookmarkAction reads that tag, and updateBookmarkIcons' per-session loop
                    // skips it.
                    if (actionItems.get(itemIndex).type == SessionActionType.BOOKMARK)
                    {
                        for (int k = 0; k < newItem.getChildCount(); k++)
                        {
                            View child = newItem.getChildAt(k);
                            if (child instanceof ImageView)
                            {
                                child.setTag(0);
                                bookmarkIcons.add((ImageView) child);
                                break;
                            }
                        }
                    }
                    row.addView(newItem);
                }
            }
            actionSection.addView(row);
        }
    }


    /**
     * Adds one flow row of pill-shaped labels: a coloured capsule for the linked track (505) and a
     * grey capsule for each linked stream (type 5), wrapping onto new lines as needed.
     */
    private void buildStreamCapsules()
    {
        int trackId = dataStore.getLinkedId(getTemplateId(), getModuleId(), 505);
        List<Session> streams = DataStore.getLinkedItems(getContext(), getTemplateId(), getModuleId(), 5);

        boolean hasCapsule = (trackId != 0) || streams.size() > 0;

        if(!hasCapsule)
            return;

        // Returns when each kind is either hidden or absent; for example, a hidden track and no
        // streams adds no row.
        if((hideTrackCapsule || trackId == 0 ) && (hideTrackList || streams.size() == 0 )) {
            return;
        }

        LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
        ListBuilder builder = new ListBuilder(getContext(), section);

        FlowLayout rowLayout = new FlowLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(largeSpacing, 0, largeSpacing, smallSpacing);
        rowLayout.setLayoutParams(lp);

        if(!hideTrackCapsule && trackId > 0)
        {
            int color = Color.BLACK;
            try
            {
                // Colour comes from the track's text field 2; if that cannot be converted and
                // parsed, the capsule stays black.
                color = Color.parseColor(SessionFormatter.toColorString(dataStore.getText(505, trackId, 2)));
            }
            catch (Exception e)
            {
            }
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            FlowLayout.LayoutParams capsuleLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            capsuleLayoutParams.rightMargin = largeSpacing;
            capsuleLayoutParams.topMargin = smallSpacing;
            relativeLayout.setLayoutParams(capsuleLayoutParams);
            relativeLayout.setBackgroundResource(R.drawable.schedule_stream_capsule);
            try
            {
                // mutate() gives this view its own drawable state, so setting the colour does not
                // recolour other views loaded from the same resource; if the cast fails, the error
                // is logged and the drawable keeps its own colour.
                GradientDrawable background = (GradientDrawable) relativeLayout.getBackground().mutate();
                background.setColor(color);
                background.invalidateSelf();
            }
            catch (Exception e)
            {
                AppLog.log(e.getMessage());
            }
            TextView captionTextView = new TextView(getContext());
            captionTextView.setText(dataStore.getText(505, trackId, 1));
            captionTextView.setTextColor(0xFFFFFFFF);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.setMargins(smallSpacing, DeviceUtils.dpToPx(2, getContext()), smallSpacing, DeviceUtils.dpToPx(2, getContext()));
            captionTextView.setLayoutParams(relativeLayoutParams);
            relativeLayout.addView(captionTextView);

            rowLayout.addView(relativeLayout);
        }

        if(!hideTrackList && streams.size() > 0)
        {
            for (Session stream : streams)
            {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                FlowLayout.LayoutParams capsuleLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                capsuleLayoutParams.rightMargin = largeSpacing;
                capsuleLayoutParams.topMargin = smallSpacing;
                relativeLayout.setLayoutParams(capsuleLayoutParams);
                relativeLayout.setBackgroundResource(R.drawable.schedule_stream_capsule);
                try
                {
                    GradientDrawable background = (GradientDrawable) relativeLayout.getBackground().mutate();
                    background.setColor(darkGreyColor);
                    background.invalidateSelf();
                }
                catch (Exception e)
                {
                    AppLog.log(e.getMessage());
                }

                TextView captionTextView = new TextView(getContext());
                captionTextView.setText(dataStore.getSessionText(stream, 1));
                captionTextView.setTextColor(0xFFFFFFFF);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.setMargins(smallSpacing, DeviceUtils.dpToPx(2, getContext()), smallSpacing, DeviceUtils.dpToPx(2, getContext()));
                captionTextView.setLayoutParams(relativeLayoutParams);
                relativeLayout.addView(captionTextView);

                rowLayout.addView(relativeLayout);
            }

        }

        // The whole flow row goes into a single group of the section.
        builder.beginGroup();
        builder.addView(rowLayout);
        builder.endGroup();
    }


    /**
     * Grid handler for the bookmark item; it does nothing while bookmarks are locked.
     */
    private class BookmarkAction implements Runnable
    {
        BaseContentPage contentPage;

        public BookmarkAction(BaseContentPage contentPage)
        {
            this.contentPage = contentPage;
        }

        @Override
        public void run()
        {
            if (BookmarkManager.isLocked(getContext(), contentPage))
                return;
            // Toggles only when exactly one icon is registered, which is the grid icon with tag 0,
            // so toggleBookmark gets 0; with any child-session icons present, the grid tap has no
            // effect here.
            if (bookmarkIcons.size() == 1)
                toggleBookmark((Integer) bookmarkIcons.get(0).getTag());
        }
    }

    /**
     * Grid handler for the notes item; it calls addNote with 0.
     */
    private class NotesAction implements Runnable
    {
        BaseContentPage contentPage;

        public NotesAction(BaseContentPage contentPage)
        {
            this.contentPage = contentPage;
        }

        @Override
        public void run()
        {
            addNote(0);
        }
    }

    /**
     * Flips the bookmark for one item: id 0 means this page's own item, built from getModuleId()
     * and getTemplateId(), and any other id means a type-24 child session; then it recolours all
     * icons and refreshes the schedule.
     */
    void toggleBookmark(int sessionId)
    {
        if (BookmarkManager.isLocked(getContext(), this))
            return;
        Session session = sessionId == 0 ? new Session(getModuleId(), getTemplateId()) : new Session(sessionId, 24);
        boolean isBookmarked = BookmarkManager.isBookmarked(getContext(), session);
        BookmarkManager.setBookmarked(getContext(), session, !isBookmarked);
        updateBookmarkIcons();
        ScheduleManager.refresh(getContext());
    }

    /**
     * Builds one row section per child session: a time row with bookmark icon, the title, an HTML
     * description, a speaker config row, nested sessions or their merged attendees, and an
     * attendee list.
     */
    private void buildSessionSections()
    {
        if (sessionList == null || sessionList.size() <= 0)
            return;
        ItemRef actions = ItemLoader.getTemplate(getActivity(), 24);
        // Stops when the type-24 template is not available, so no per-session sections are built.
        if (actions == null)
            return;

        SessionClickListener clickListener = new SessionClickListener(this);

        for (Session session : sessionList)
        {
            LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
            ListBuilder sectionBuilderTmp = new ListBuilder(getContext(), section);
            sectionBuilderTmp.beginGroup();

            ItemConfig configItem = null;
            // Finds the first config entry with sourceType 101 and targetId 26 and breaks out of
            // both loops; if no entry matches, configItem stays null.
            for (int i = 0; i < actions.sections.size(); i++)
            {
                for (int j = 0; j < actions.sections.get(i).size(); j++)
                {
                    if (actions.sections.get(i).get(j).sourceType == 101 && actions.sections.get(i).get(j).targetId == 26)
                    {
                        configItem = actions.sections.get(i).get(j);
                        break;
                    }
                }
                if (configItem != null)
                    break;
            }

            boolean sectionHasContent = false;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Clicks on the row go to the shared SessionClickListener.
            ViewGroup newItem = sectionBuilderTmp.buildRow(SessionFormatter.formatTime(session.getType(), session.getId(), dataStore), true, session, true, inflater, clickListener);
            if (newItem != null)
            {
                for (int i = 0; i < newItem.getChildCount(); i++)
                {
                    View child = newItem.getChildAt(i);
                    if (child instanceof ImageView)
                    {
                        // Tagging the row's first ImageView with the session id lets
                        // updateBookmarkIcons tint it from that session's bookmark state.
                        child.setTag(session.getId());
                        bookmarkIcons.add((ImageView) child);
                        break;
                    }
                }
            }

            sectionBuilderTmp.addText(dataStore.getText(session.getType(), session.getId(), 1), true, true);
            sectionBuilderTmp.addHtml(this, dataStore.getText(session.getType(), session.getId(), 2));
            sectionBuilderTmp.endGroup();

            ArrayList<Session> linkedSpeakers = DataStore.getLinkedItems(getActivity(), session.getType(), session.getId(), 26);
            // The speaker group uses the config row found above, not a list of the linked
            // speakers.
            if (linkedSpeakers.size() > 0)
            {
                sectionHasContent = true;
                sectionBuilderTmp.beginGroup();
                sectionBuilderTmp.addSeparator();
                sectionBuilderTmp.addHeader(dataStore.getString(132), true);
                addConfigRow(sectionBuilderTmp, configItem, inflater, session);
                sectionBuilderTmp.endGroup();
            }

            ArrayList<Session> nestedSessions = DataStore.getChildren(getContext(), session.getType(), session.getId(), 28);
            ArrayList<Session> sessionAttendees = DataStore.getChildren(getActivity(), session.getType(), session.getId(), 10);
            // With hasNestedSessions on, each nested session's type-10 children are appended to
            // this session's list; otherwise the nested sessions get their own section.
            if(nestedSessions.size() > 0) // nested sessions
            {
                if(hasNestedSessions())
                {
                    for(Session nestedSession : nestedSessions)
                    {
                        sessionAttendees.addAll(DataStore.getChildren(getContext(), nestedSession.getType(), nestedSession.getId(), 10));
                    }
                }
                else // otherwise, add a section
                {
                    sectionBuilderTmp.beginGroup();
                    sectionBuilderTmp.addSeparator();
                    sectionBuilderTmp.addHeader(dataStore.getString(134), true);
                    addSessionRows(sectionBuilderTmp, inflater, new SessionClickAction(this, 28), nestedSessions);
                    sectionBuilderTmp.endGroup();
                    sectionHasContent = true;
                }
            }

            if(sessionAttendees.size() > 0)
            {
                sectionBuilderTmp.beginGroup();
                // A separator is added only when no earlier group in this section added one.
                if(!sectionHasContent)
                    sectionBuilderTmp.addSeparator();
                sectionBuilderTmp.addHeader(dataStore.getString(3), true);
                sectionBuilderTmp.endGroup();
                addListSection(sectionBuilderTmp, session, sessionAttendees);

                // add a space between each session section
                View v = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(16, getContext()));
                v.setLayoutParams(lp);
                sectionBuilderTmp.beginGroup();
                sectionBuilderTmp.addView(v);
                sectionBuilderTmp.endGroup();
            }
        }
    }

    /**
     * Shows the interactive-session button only when there is exactly one type-550 child, reusing
     * the view cached under 550 if there is one.
     */
    private void buildInteractiveButton()
    {
        ArrayList<Session> interactiveSessions = DataStore.getChildren(getActivity(), getTemplateId(), getModuleId(), 550);
        if (interactiveSessions != null && interactiveSessions.size() == 1)
        {
            View buttonSection = this.findCachedView(550);
            if (buttonSection == null)
            {
                ViewGroup buttonGroup = (ViewGroup) inflater.inflate(R.layout.interactive_session_button, null);
                buttonSection = buttonGroup;
                buttonGroup.setPadding(largeSpacing, smallSpacing, largeSpacing, smallSpacing);
                // The tag holds the interactive session's id.
                buttonGroup.setTag(interactiveSessions.get(0).getId());
                // Caching under 550 also makes fetchSessionData ask for the interactive-session
                // check.
                this.cacheView(550, buttonSection);

                // update heading colour
                TextView headerView = (TextView) buttonGroup.findViewById(R.id.is_button_header);
                headerView.setTextColor(dataStore.getColor(11));
            }
            sectionBuilder.beginGroup();
            sectionBuilder.addView(buttonSection);
            sectionBuilder.endGroup();
            sectionBuilder.visible = true;
        }
    }

    /**
     * Embeds the feedback form when the linked form passes every gate: a positive id, showFeedback
     * on, the flag-3 and submitted check, the access and login check, and an accepted item layout.
     */
    private void buildFeedbackSection()
    {
        hasFeedback = feedbackSessionId > 0;
        if(!hasFeedback || !showFeedback)
            return;

        Session feedbackSession = new Session(feedbackSessionId, 201);
        feedbackSession.items = DataStore.getFeedbackItems(getContext(), 201, feedbackSessionId);

        // If the form has flag 3, it is shown only after FeedbackState records a submission.
        if (dataStore.hasFlag(feedbackSession, 3) && !FeedbackState.submitted)
            return;

        // Returns when DataStore.hasAccess is true and the user is not logged in.
        if (DataStore.hasAccess(getContext(), feedbackSession.getType(), feedbackSession.getId()) && !dataStore.isLoggedIn())
            return;

        // This local variable hides the field of the same name, which has already been checked
        // above.
        boolean showFeedback = false;
        // Accepted layouts: exactly one item whose flag 3 is 1, or exactly two items where the
        // first is 1 and the second is 5 or 3; for example, [1,5] is shown, while [1,2] and any
        // three items are not.
        if (feedbackSession.items.size() == 1 && dataStore.getSessionFlag(feedbackSession.items.get(0), 3) == 1)
        {
            showFeedback = true;
        }
        else if (feedbackSession.items.size() == 2 && dataStore.getSessionFlag(feedbackSession.items.get(0), 3) == 1 &&
                 (dataStore.getSessionFlag(feedbackSession.items.get(1), 3) == 5 || dataStore.getSessionFlag(feedbackSession.items.get(1), 3) == 3))
        {
            showFeedback = true;
        }

        if (showFeedback)
        {
            ListBuilder headingSection = new ListBuilder(getContext(), bodyLayout);
            headingSection.beginGroup();
            headingSection.addTitle(dataStore.getString(125), true);
            headingSection.endGroup();

            // Feedback Section
            feedbackHolder = LayoutFactory.createRow(getContext(), bodyLayout);
            ListBuilder feedbackSectionBuilder = new ListBuilder(getContext(), feedbackHolder);
            RelativeLayout feedbackContainer = new RelativeLayout(getContext());
            feedbackContainer.setId(R.id.session_feedback_holder);
            feedbackContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            FeedbackFormPage feedbackFormFragment = new FeedbackFormPage();

            feedbackFormFragment.setup(ItemLoader.getTemplate(getContext(), 201), feedbackSession.getId(), this);
            feedbackFormFragment.setViewId(containerId + 1);
            feedbackFormFragment.setEmbedded();
            // The reference item is this page's own item, built the same way as in toggleBookmark.
            feedbackFormFragment.setReferenceItem(new Session(getModuleId(), getTemplateId()));

            getChildFragmentManager().beginTransaction().add(feedbackContainer.getId(), feedbackFormFragment).commit();
            feedbackSectionBuilder.beginGroup();
            feedbackSectionBuilder.addView(feedbackContainer);
            feedbackSectionBuilder.endGroup();
            sectionBuilder.end();
        }
    }




    /**
     * Adds a header and HTML body for text field 5 when it is non-empty; with a null builder it
     * creates its own row section.
     */
    private void addDescription(ListBuilder aBuilder)
    {

        // DESCRIPTION
        // Check for a description, if one exists add it to a data section
        String agendaDescription = dataStore.getText(getTemplateId(), getModuleId(), 5);
        if ((agendaDescription != null && agendaDescription.length() != 0))
        {
            if(aBuilder == null)
            {
                LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
                aBuilder = new ListBuilder(getContext(), section);
            }
            aBuilder.beginGroup();
            aBuilder.addHeader(dataStore.getString(130), true);
            aBuilder.addHtml(this, agendaDescription);
            aBuilder.endGroup();
        }
    }

    /**
     * Adds a speaker card row when a speaker is linked, using an inline config of sourceType 108,
     * displayType 101 and targetId 26.
     */
    private void addSpeakerLink(ListBuilder aBuilder)
    {
        // SPEAKER CARD
        int speakerId = dataStore.getLinkedId(getTemplateId(), getModuleId(), 26);
        if(speakerId == 0)
            return;
        if(aBuilder == null)
        {
            LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
            aBuilder = new ListBuilder(getContext(), section);
        }
        ItemConfig config = new ItemConfig();
        config.sourceType = 108;
        config.displayType = 101;
        config.targetId = 26;
        aBuilder.beginGroup();
        aBuilder.addSeparator();
        addConfigRow(aBuilder, config, dataStore, inflater, new Session(getModuleId(), getTemplateId()), false);
        aBuilder.endGroup();
    }

    /**
     * Lists the linked type-26 items, each row using a click action for type 26 and an extra label
     * from getStringFor(this, 32).
     */
    private void addSpeakerList(ListBuilder aBuilder)
    {
        // SPEAKERS
        ArrayList<Session> speakers = DataStore.getLinkedItems(getActivity(), getTemplateId(), getModuleId(), 26);
        if(speakers.size() == 0)
            return;
        SessionClickAction speakerScanHandler = new SessionClickAction(this, 26);
        if(aBuilder == null)
        {
            LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
            aBuilder = new ListBuilder(getContext(), section);
        }
        aBuilder.beginGroup();
        aBuilder.addSeparator();
        if (speakers.size() > 0)
        {
            aBuilder.addHeader(dataStore.getString(132), true);
            addSessionRows(aBuilder, inflater, speakerScanHandler, speakers, dataStore.getStringFor(this, 32));
        }
        aBuilder.endGroup();
    }

    /**
     * Collects this item's type-10 children, plus those of each nested session when
     * hasNestedSessions is on, and shows them in one group under this page's own item.
     */
    private void addChildSessions(ListBuilder aBuilder)
    {
        ArrayList<Session> attendees = DataStore.getChildren(getActivity(), getTemplateId(), getModuleId(), 10);

        // load any activities attached to nested sessions
        if (hasNestedSessions()){

            ArrayList<Session> nestedSessions = DataStore.getChildren(getContext(), getTemplateId(), getModuleId(), 28);
            for (Session nestedSession : nestedSessions)
            {
                attendees.addAll(DataStore.getChildren(getContext(), nestedSession.getType(), nestedSession.getId(), 10));
            }
        }

        if(attendees == null || attendees.size() == 0)
            return;

        if (attendees != null && attendees.size() > 0){
            addSessionGroup(new Session(getModuleId(), getTemplateId()), attendees, aBuilder);
        }
    }

    /**
     * Returns when hasNestedSessions is on, since addChildSessions then merges nested content; so
     * nested sessions show either as links here or as merged entries there, never both.
     */
    private void addSessionLinks(ListBuilder aBuilder)
    {
        if (hasNestedSessions()) return;

        ArrayList<Session> nestedSessions = DataStore.getChildren(getContext(), getTemplateId(), getModuleId(), 28);
        if(nestedSessions.size() <= 0)
            return;
        if(aBuilder == null)
        {
            LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
            aBuilder = new ListBuilder(getContext(), section);
        }
        aBuilder.beginGroup();
        aBuilder.addSeparator();
        aBuilder.addHeader(dataStore.getString(134), true);
        SessionClickAction nestedSessionClickHandler = new SessionClickAction(this, 28);
        addSessionRows(aBuilder, inflater, nestedSessionClickHandler, nestedSessions);
        aBuilder.endGroup();
    }

    /**
     * Wraps the rows in a group with a separator and string 3 as the header; an empty list adds
     * nothing.
     */
    private void addSessionGroup(Session session, ArrayList<Session> sessions, ListBuilder aBuilder)
    {
        // add a regular group here
        if(sessions.size() <= 0)
            return;
        if(aBuilder == null)
        {
            LinearLayout section = LayoutFactory.createRow(getContext(), bodyLayout);
            aBuilder = new ListBuilder(getContext(), section);
        }
        aBuilder.beginGroup();
        aBuilder.addSeparator();
        aBuilder.addHeader(dataStore.getString(3), true);
        addSessionRows(aBuilder, dataStore, inflater, session, sessions);
        aBuilder.endGroup();
    }

    /**
     * Adds only the rows; buildSessionSections puts the header in the group before it.
     */
    private void addListSection(ListBuilder aBuilder, Session session, ArrayList<Session> files)
    {
        aBuilder.beginGroup();
        addSessionRows(aBuilder, dataStore, inflater, session, files);
        aBuilder.endGroup();
    }



    /**
     * The call order sets the grid order; with bookmarks enabled, the bookmark item comes first.
     */
    private void addActionItems()
    {
        addBookmarkAction();
        addNotesAction();
        addFeedbackAction();
        addCommentsAction();
        addAttendedAction();
        addAaqAction();
        addRoomAction();
    }

    /**
     * Tints every registered bookmark icon from the bookmark state and the lock state.
     */
    final void updateBookmarkIcons()
    {
        boolean isLocked = BookmarkManager.isLocked(getContext(), this);
        // With child sessions, each icon with a positive tag is tinted from its own session:
        // accent at 40% alpha when locked, otherwise accent if bookmarked and grey if not. For
        // example, session 7 bookmarked and session 9 not gives accent and grey.
        if (sessionList != null && sessionList.size() != 0 && !bookmarkIcons.isEmpty())
        {
            boolean isBookmarked = false;
            for (ImageView child : bookmarkIcons)
            {
                int sessionId = (Integer) child.getTag();
                if (sessionId > 0)
                {
                    if (isLocked)
                    {
                        child.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_bookmark, accentColor));
                        child.setAlpha(0.4f);
                        continue;
                    }
                    Session foundSession = null;
                    for (Session session : sessionList)
                    {
                        if (session.getId() == sessionId)
                        {
                            foundSession = session;
                            break;
                        }
                    }
                    // A tag that matches no session in sessionList counts as not bookmarked.
                    boolean sessionBookmarked = (foundSession != null && BookmarkManager.isBookmarked(getContext(), foundSession));
                    isBookmarked = isBookmarked || sessionBookmarked;
                    child.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_bookmark, sessionBookmarked ? accentColor : darkGreyColor));
                    child.setAlpha(1.0f);
                }
            }
            // The icon at index 0, which is the grid icon only when the bookmark item was added,
            // is then set to accent at 40% alpha if any child session is bookmarked, or to full
            // alpha otherwise.
            if (isBookmarked)
            {
                ImageView mainBookmarkIcon = bookmarkIcons.get(0);
                mainBookmarkIcon.setAlpha(0.4f);
                mainBookmarkIcon.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_bookmark, accentColor));
            }
            else
            {
                ImageView mainBookmarkIcon = bookmarkIcons.get(0);
                mainBookmarkIcon.setAlpha(1f);
                mainBookmarkIcon.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_bookmark, isLocked ? accentColor : darkGreyColor));
            }
        }
        else if (bookmarkIcons.size() == 1)
        {
            ImageView mainBookmarkIcon = bookmarkIcons.get(0);
            mainBookmarkIcon.setAlpha(1f);
            mainBookmarkIcon.setImageBitmap(BitmapUtils.tint(getContext(), R.drawable.icon_bookmark, isLocked ? accentColor : darkGreyColor));
        }
    }

    /**
     * Each add method below adds its grid item only when its feature check passes.
     */
    private void addBookmarkAction()
    {
        if (dataStore.isEnabled(2))
            actionItems.add(new SessionActionItem(this, dataStore.getString(12), R.drawable.icon_bookmark, SessionActionType.BOOKMARK, new BookmarkAction(this)));
    }

    private void addNotesAction()
    {
        if (dataStore.isEnabled(3))
            actionItems.add(new SessionActionItem(this, dataStore.getString(14), R.drawable.icon_notes_v2, SessionActionType.NOTES, new NotesAction(this)));
    }

    private void addCommentsAction()
    {
        if (Session.hasComments(getActivity(), this))
            actionItems.add(new SessionActionItem(this, dataStore.getString(82), R.drawable.icon_comment, SessionActionType.COMMENTS, new CommentsClickListener(this)));
    }

    private void addFeedbackAction()
    {
        // FEEDBACK handled as linked form
        if(feedbackSessionId != 0)
            actionItems.add(new SessionActionItem(this, dataStore.getString(125), R.drawable.icon_feedback_v2, SessionActionType.FEEDBACK, new FeedbackClickListener(this)));
    }

    private void addAttendedAction()
    {
        // Needs both attendance enabled and a logged-in user.
        if (SessionAttendance.isEnabled(getActivity(), 22) && dataStore.isLoggedIn())
            actionItems.add(new SessionActionItem(this, dataStore.getString(64), R.drawable.icon_attended, SessionActionType.ATTENDED, new AttendedClickListener(this)));
    }

    /**
     * Adds the room item only when a room is linked and that room's value 1 is non-empty.
     */
    private void addRoomAction()
    {
        if(roomId != 0)
        {
            Session room = DataStore.getPrimarySession(getContext(), 97, roomId);
            if(TextUtils.isEmpty(dataStore.getSessionValue(room, 1))){
                return;
            }
            actionItems.add(new SessionActionItem(this, dataStore.getString(126), R.drawable.icon_location, SessionActionType.ROOM, new RoomClickListener(this)));
        }
    }

    private void addAaqAction()
    {
        // SESSION HAS AAQ
        if (hasAaq)
            actionItems.add(new SessionActionItem(this, dataStore.getString(16), R.drawable.icon_aaq_v2, SessionActionType.AAQ, new AaqClickListener(this)));
    }



    /**
     * The base header is always shown on this page.
     */
    @Override
    protected boolean shouldShowHeader()
    {
        return true;
    }

    /**
     * Left empty on purpose; no extra work is needed after setup.
     */
    @Override
    protected void onSetupComplete()
    {
    }


}
