/*
 * Builds a form where the user enters a name and a question about the Session set through
 * applyArguments, then posts both to the ask-question endpoint. buildPage adds the two fields and
 * a submit button as rows of one ListBuilder section. The button calls submitQuestion, which
 * checks the question, fills a JSON body and starts a SubmitQuestionTask. The task hands its
 * result to handleSubmitResponse, which re-enables the button and shows a success or failure
 * toast. onShare and submitQuestion both read moduleItem, so it must be supplied before either
 * runs.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.JsonPostTask;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.content.Session;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class AskQuestionPage extends BaseContentPage {

    EditText nameField;
    EditText questionField;
    Button submitButton;

    /**
     * Set only through setModuleItem, normally via applyArguments, and null until then; onShare
     * and submitQuestion both dereference it.
     */
    Session moduleItem;

    public void setModuleItem(Session module) {
        moduleItem = module;
    }

    @Override
    public void applyArguments(Object args) {
        // A Session argument becomes this page's module; any other argument type is left to the
        // base page to interpret.
        if (args instanceof Session) {
            setModuleItem((Session) args);
        } else {
            super.applyArguments(args);
        }
    }

    @Override
    protected void onShare() {
        // The share text is the module's item string at index 1 from AppConfig, so moduleItem must
        // already be set.
        share(AppConfig.getInstance(getActivity()).getString(16), new String[]{AppConfig.getInstance(getActivity()).getItemString(moduleItem,1)});
    }

    @Override
    protected void setupHeaderImage(RelativeLayout pageLayout, ScalableImageView onScreenImage, int screenImgSize) {
        setupHeaderImage(pageLayout, onScreenImage, screenImgSize, AppConfig.getInstance(getActivity()).getString(16));
    }

    @Override
    public void buildPage(RelativeLayout pageLayout) {
        super.buildPage(pageLayout);

        AppConfig moduleConfig = AppConfig.getInstance(getActivity());
        ListBuilder listLayout = new ListBuilder(getActivity(), contentLayout);

        listLayout.startSection();

        // The side margins are twice the padding while the top and bottom margins equal it; for
        // example, 16 px of padding gives 32 px side margins.
        final int padding = DeviceUtils.dpToPx(8, getActivity());
        final int margin = padding * 2;

        nameField = new EditText(getActivity());
        nameField.setHint(AppConfig.getInstance(getContext()).getString(AppLog.NAME_HINT));
        LinearLayout.LayoutParams nfp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nfp.setMargins(margin, padding, margin, padding);
        nameField.setLayoutParams(nfp);
        nameField.setLines(1);
        // Single-line input with IME_ACTION_NEXT makes the keyboard action move focus to the
        // question field instead of inserting a newline.
        nameField.setSingleLine();
        nameField.setMaxLines(1);
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        listLayout.addRow(nameField);

        questionField = new EditText(getActivity());
        questionField.setHint(AppConfig.getInstance(getContext()).getString(AppLog.QUESTION_HINT));
        LinearLayout.LayoutParams qfp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qfp.setMargins(margin, padding, margin, padding);
        questionField.setLayoutParams(qfp);
        // Five visible lines with top gravity make a multi-line question start at the top of the
        // box rather than in its vertical centre.
        questionField.setLines(5);
        questionField.setGravity(Gravity.TOP);
        questionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        listLayout.addRow(questionField);

        submitButton = new Button(getActivity());
        LinearLayout.LayoutParams bfp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bfp.setMargins(margin, padding, margin, padding);
        submitButton.setLayoutParams(bfp);
        submitButton.setBackgroundColor(moduleConfig.getColor(8));
        submitButton.setTextColor(moduleConfig.getColor(9));
        submitButton.setText("Submit");
        submitButton.setPadding(padding, padding, padding, padding);
        submitButton.setTextSize(18f);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestion();
            }
        });
        listLayout.addRow(submitButton);

        // endSection closes the section opened above, and finish is called only after every row
        // has been added.
        listLayout.endSection();
        listLayout.finish();

        if(animateOnLoad)
        {
            // The flag is cleared here so the layout animation plays on the first build only, not
            // on later rebuilds.
            animateOnLoad = false;
            contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    R.anim.table_layout));
        }
    }

    public void submitQuestion() {
        JSONObject postData = AppConfig.getRequestParams(getActivity());
        try {
            // Only the question is required; an empty name is still sent as an empty string.
            if(questionField.getText().toString().length() < 1) {
                Toast.makeText(getActivity(),AppConfig.getInstance(getContext()).getString(AppLog.QUESTION_REQUIRED), Toast.LENGTH_LONG).show();
                return;
            }

            postData.put("moduleid", moduleItem.getModuleId());
            postData.put("name", nameField.getText().toString());
            postData.put("question", questionField.getText().toString());

            // The button stays disabled until handleSubmitResponse runs, so repeated taps cannot
            // start a second request while one is pending.
            submitButton.setEnabled(false);
            new SubmitQuestionTask(ApiEndpoints.askQuestionUrl()).execute(postData);
        } catch (JSONException ex) {
            // A JSONException from put lands here before the button is disabled, so the button
            // stays usable.
            Toast.makeText(getActivity(),AppConfig.getInstance(getContext()).getString(AppLog.SUBMIT_FAILED), Toast.LENGTH_LONG).show();
        }
    }

    private void handleSubmitResponse(JSONObject responseObject){
        // Re-enabling comes first so every outcome, including a null or malformed response, leaves
        // the form usable again.
        submitButton.setEnabled(true);

        if(responseObject == null) {
            Toast.makeText(getActivity(), AppConfig.getInstance(getActivity()).getString(AppLog.CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays 0 when the "response" key is missing or not an int, which then falls into the
        // failure branch.
        int response = 0;
        try {
            response = responseObject.getInt("response");
        } catch (JSONException e) {
        }

        if(response == 200) {
            // Only the question is cleared on success; the name is kept for the next question.
            questionField.setText("");
            Toast.makeText(getActivity(),AppConfig.getInstance(getContext()).getString(AppLog.SUBMIT_SUCCESS), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getActivity(),AppConfig.getInstance(getContext()).getString(AppLog.SUBMIT_FAILED), Toast.LENGTH_LONG).show();
        }
    }

    class SubmitQuestionTask extends JsonPostTask {
        public SubmitQuestionTask(String url) {
            super(url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The result may be null, and handleSubmitResponse treats null as a connection error.
            handleSubmitResponse(result);
        }
    }


}
