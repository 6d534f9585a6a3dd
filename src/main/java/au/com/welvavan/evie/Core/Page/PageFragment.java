/*
 * Builds a generic content page from its template's configuration or, for the comments template, a
 * comments screen. bindLayout walks the template's sections, turns each entry into rows through
 * addEntry, appends thumbnail rows for child items, and shows a no-data message when nothing was
 * added. The comments screen puts a text field and post button at the bottom and a ListView above
 * them, then loads comments in a background task. Posting goes through postComment and the reply
 * reaches commentPosted. Both paths end in showComments, which fills one of two adapters and
 * records the latest comment time.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import au.com.welvavan.evie.Core.ItemConfig;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionClickAction;
import au.com.welvavan.evie.Models.comments.Comment;
import au.com.welvavan.evie.Models.comments.CommentAdapter;
import au.com.welvavan.evie.Models.comments.CommentItem;
import au.com.welvavan.evie.Models.comments.CommentListAdapter;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.data.VisitState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class PageFragment extends BaseLayoutFragment {

    /**
     * Template id that makes bindLayout build the comments screen instead of the section list.
     */
    static final int COMMENTS_TEMPLATE = 220;

    ListView commentList;
    EditText commentField;
    /**
     * Created only when the subject's template is not 550; while it is null, showComments builds
     * liveAdapter once and updates that one instead.
     */
    CommentAdapter commentAdapter;
    CommentListAdapter liveAdapter;

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        return getActionBarView();
    }

    @Override
    public void bindLayout(RelativeLayout layout) {
        // The comments template returns early, so none of the section building below runs for it.
        if (templateInfo.templateId == COMMENTS_TEMPLATE) {
            bindComments(layout);
            return;
        }
        FragmentActivity activity = getActivity();
        AppConfig config = AppConfig.getInstance(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // This one Session value is passed to every entry, so all lookups use this page's template
        // and module ids.
        Session page = new Session(moduleId, templateInfo.templateId);

        ListBuilder list = new ListBuilder(activity, layout);

        // Each configured section is wrapped in its own begin and end pair, keeping its entries
        // grouped.
        for (ArrayList<ItemConfig> section : templateInfo.sections) {
            list.beginSection();
            for (ItemConfig entry : section) {
                addEntry(list, entry, config, inflater, page);
            }
            list.endSection();
        }

        // Child items form one extra section of thumbnail rows, whose taps go to a
        // SessionClickAction built with the child template id.
        if (items != null && items.size() > 0) {
            list.beginSection();
            addThumbnailItems(list, inflater, new SessionClickAction(this, templateInfo.childTemplateId), items);
            list.endSection();
        }

        // If no entry produced a row, the no-data message is shown and end() is not called.
        if (list.isEmpty) {
            showNoDataMessage(layout);
            return;
        }
        list.end();

        // The layout animation plays on the first bind only; clearing the flag makes later rebinds
        // appear without it.
        if (animateOnLoad) {
            animateOnLoad = false;
            layout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.table_layout));
        }
    }

    /**
     * Dispatches one configured entry on its sourceType, and an unlisted type adds nothing. The
     * padding is 16dp in pixels, so 32 at a density of 2.
     */
    private void addEntry(ListBuilder list, ItemConfig entry, AppConfig config, LayoutInflater inflater, Session page) {
        int padding = DeviceUtils.dpToPx(16, getActivity());

        switch (entry.sourceType) {
            case 100: {
                // Text is looked up by this page's template and module plus the entry's targetId.
                // Display type 101 shows it as a label and any other type as body text.
                String text = config.getString(page.getTemplateId(), page.getModuleId(), entry.targetId);
                if (entry.displayType == 101) {
                    list.addLabel(text, true, false, padding, -1);
                } else {
                    // Margins are left, top, right, bottom: with 32px padding that is 32, 16, 32,
                    // 0, and 16 is passed again as the next argument.
                    list.addText(text, new int[]{padding, padding / 2, padding, 0}, padding / 2, -1);
                }
                break;
            }
            // Types 101 and 110 share one handler.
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
            case 107:
                addTagItems(list, inflater, page);
                break;
            case 108:
                addTemplateItem(list, entry, config, inflater, page);
                break;
            case 111:
                addTaggedItems(list, entry, config, inflater, page);
                break;
        }
    }

    // the comments page: the comments on the page it was opened from, and a field to add one
    void bindComments(RelativeLayout layout) {
        Context context = getActivity();
        AppConfig config = AppConfig.getInstance(context);
        int padding = DeviceUtils.dpToPx(8, context);

        // The entry row gets a generated id so that the ListView can be anchored above it.
        LinearLayout entry = new LinearLayout(context);
        entry.setId(View.generateViewId());
        entry.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The entry row sits just above the banner when there is one, otherwise at the bottom of
        // the layout.
        if (bannerViewId > 0) {
            entryParams.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            entryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        commentField = new EditText(context);
        commentField.setHint(config.getText(82));
        // Zero width with weight 1 lets the text field take all the width the post button leaves.
        entry.addView(commentField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button post = new Button(context);
        post.setText(config.getText(9));
        post.setOnClickListener(new CommentPostListener(this));
        entry.addView(post);
        layout.addView(entry, entryParams);

        commentList = new ListView(context);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The list fills the space between the last header view and the entry row.
        listParams.addRule(RelativeLayout.BELOW, lastViewId);
        listParams.addRule(RelativeLayout.ABOVE, entry.getId());
        layout.addView(commentList, listParams);
        // For a subject of template 550 no adapter is set here; showComments sets a
        // CommentListAdapter later.
        if (subject().getTemplateId() != 550) {
            commentAdapter = new CommentAdapter(context);
            commentList.setAdapter(commentAdapter);
        }

        // The loading indicator stays until showComments hides it.
        showLoadingIn(layout);
        new CommentsTask(this, ApiEndpoints.getCommentsUrl()).execute(commentRequest());
    }

    /**
     * Comments belong to the page this one was opened from when a parent listener is set,
     * otherwise to this page itself.
     */
    SubmitListener subject() {
        return parentListener == null ? this : parentListener;
    }

    /**
     * Starts from the app's common request parameters and adds the subject's template and module
     * ids. A JSON error is logged, and the request is returned without them.
     */
    JSONObject commentRequest() {
        JSONObject request = AppConfig.getRequestParams(getActivity());
        try {
            request.put("templateId", subject().getTemplateId());
            request.put("moduleId", subject().getModuleId());
        } catch (JSONException ex) {
            AppLog.error(ex.getMessage());
        }
        return request;
    }

    /**
     * Empty or whitespace-only text is not sent. Otherwise the trimmed text goes, with the subject
     * ids, to the post URL in a background task.
     */
    void postComment() {
        String text = commentField.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        JSONObject request = commentRequest();
        try {
            request.put("comment", text);
        } catch (JSONException ex) {
            AppLog.error(ex.getMessage());
        }
        new CommentPostTask(this, ApiEndpoints.postCommentUrl()).execute(request);
    }

    /**
     * The field is cleared only on a 200 reply, so failed text stays for a retry. The reply goes
     * to showComments either way, and that method shows the error toast on failure.
     */
    void commentPosted(JSONObject response) {
        if (response != null && response.optInt("response") == 200) {
            commentField.setText("");
        }
        showComments(response);
    }

    /**
     * A missing reply or any code other than 200 shows a connection error toast and leaves the
     * list as it was.
     */
    void showComments(JSONObject response) {
        hideLoading();
        if (response == null || response.optInt("response") != 200) {
            Toast.makeText(getActivity(), AppConfig.getInstance(getActivity()).getText(AppLog.CONNECTION_ERROR), Toast.LENGTH_LONG).show();
            return;
        }

        // A reply without a comments array counts as empty and so shows the no-data message.
        JSONArray rows = response.optJSONArray("comments");
        if (rows == null) {
            rows = new JSONArray();
        }
        if (commentAdapter != null) {
            ArrayList<Comment> comments = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                comments.add(new Comment(rows.optJSONObject(i)));
            }
            commentAdapter.setComments(comments);
        } else {
            ArrayList<CommentItem> comments = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                comments.add(new CommentItem(rows.optJSONObject(i)));
            }
            // The live adapter is created once and then updated in place, with the list view
            // passed along.
            if (liveAdapter == null) {
                liveAdapter = new CommentListAdapter(comments);
                commentList.setAdapter(liveAdapter);
            } else {
                liveAdapter.updateComments(comments, commentList);
            }
        }

        // With zero rows the no-data message covers the content layout; otherwise any earlier
        // message is hidden.
        if (rows.length() == 0) {
            showNoDataMessage(contentLayout);
        } else {
            hideMessage();
        }

        // the comments are read now: the page they belong to stops showing them as new
        VisitState state = SessionAttendance.load(getActivity(), subject());
        // The stored time is replaced only when the reply carries latestCommentTime; otherwise the
        // old value is kept.
        state.lastCommentTime = response.optString("latestCommentTime", state.lastCommentTime);
        state.save(getActivity());
    }
}
