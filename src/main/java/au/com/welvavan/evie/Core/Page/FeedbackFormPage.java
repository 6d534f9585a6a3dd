/*
 * Builds and submits a configurable feedback form page. showForm reads the form's question items
 * and builds one input view for each answerable item into contentLayout through ListBuilder,
 * recording each one in questions. It also adds optional anonymity and location checkboxes to
 * fieldViews. Tapping submit runs validateAndSubmit, which checks required answers and, when
 * location is on and ticked, location permission. submitForm then turns the answers into JSON
 * through buildSubmissionJson and posts it, and handleSubmitResponse replaces the form with a
 * message and records the submission, which later showForm calls check. Image questions go through
 * onImageRequested and setImageResult, which share pendingImage.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Core.base.EviePageTemplate;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.FieldValidator;
import au.com.welvavan.evie.Models.LocationPermissions;
import au.com.welvavan.evie.Models.ResponseStore;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.api.FormSubmitter;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.picker.ImagePicker;
import au.com.welvavan.evie.Models.picker.PermissionRequest;
import au.com.welvavan.evie.Views.CheckableFieldView;
import au.com.welvavan.evie.Views.EvieDialog;
import au.com.welvavan.evie.Views.FeedbackEditText;
import au.com.welvavan.evie.Views.FeedbackImage;
import au.com.welvavan.evie.Views.FeedbackItem;
import au.com.welvavan.evie.Views.FeedbackMultiSelect;
import au.com.welvavan.evie.Views.ImageSelectionLauncher;
import au.com.welvavan.evie.Views.SegmentedRadioGroup;
import au.com.welvavan.evie.Views.StarRatingBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Acts as the form page and also as the permission and image-picker callback target for its own
 * image questions and location request.
 */
public class FeedbackFormPage extends EviePageTemplate implements PermissionRequest, ImageSelectionLauncher
{
	/**
	 * Ties one question item to its question label, input widget and optional form image; its
	 * isValid is the validator handed to the question's ValidationHolder.
	 */
	private class FeedbackQuestion implements FieldValidator
	{
		public Session item;
		public TextView questionText;
		public FeedbackItem input;
		public ImageView formImage;
		public boolean required;
		public ValidationHolder validation;

		public FeedbackQuestion(Session item)
		{
			this.item = item;
		}

		/**
		 * An optional question passes in any state; a required one passes once its input reports
		 * an answer, and otherwise moves focus to its question text before failing.
		 */
		public boolean isValid()
		{
			if (!required)
				return true;

			if (input.hasAnswer())
				return true;

			questionText.requestFocus();

			return false;
		}
	}

	/**
	 * One entry per item that produced an input view, in display order; a question's position here
	 * is the tag on its clear button, so ClearClickListener depends on this order.
	 */
	ArrayList<FeedbackQuestion> questions;

	/**
	 * Checkbox fields posted by key in buildSubmissionJson; holds the anonymity box and the
	 * location box when the config adds them.
	 */
	private List<CheckableFieldView> fieldViews;

	/**
	 * The ids of this item go into the submission and the submitted record; when it is null, 0 is
	 * used for both ids in every place, so hasSubmitted and markSubmitted look up the same record.
	 */
	private Session referenceItem;

	/**
	 * The image question waiting for a picker result; set in onImageRequested and cleared by
	 * setImageResult or clearPendingImage.
	 */
	private FeedbackImage pendingImage;

	/**
	 * When true, buildSubmissionJson adds "anonymous" = "1" and showForm shows the anonymity
	 * notice; it is set by the post-submission setting or when the device is offline.
	 */
	private Boolean anonymous;

	/**
	 * Set through setPreviewMode; it turns off the collapsing toolbar, setupContent and the bottom
	 * padding, and adds spacing under the submitted message.
	 */
	private boolean previewMode;

	/**
	 * Created in showForm only when the form's location setting is on, and validateAndSubmit reads
	 * it only under that same setting.
	 */
	private CheckableFieldView locationField;

	@Override
	public void loadItems(boolean refresh)
	{
		// The refresh flag plays no part; each call reloads this module's question items from
		// DataStore.
		items = DataStore.getChildren(getActivity(), 201, moduleId, 202);
	}

	public FeedbackFormPage()
	{
		anonymous = false;
		previewMode = false;
	}

	public void setPreviewMode()
	{
		previewMode = true;
	}

	@Override
	protected boolean isPreviewMode()
	{
		return previewMode;
	}

	@Override
	protected boolean shouldKeepAlive()
	{
		return true;
	}

	@Override
	protected View createView(LayoutInflater inflater)
	{
		// if this is a preview, disable the collapsing toolbar
		if (previewMode)
		{
			pageInfo.collapsingToolbar = false;
		}

		return super.createView(inflater);
	}

	@Override
	protected void setupContent()
	{
		if (!previewMode)
		{
			// In preview mode the base content setup is skipped entirely.
			super.setupContent();
		}
	}

	@Override
	public void showForm(RelativeLayout parent)
	{
		AppConfig ap = AppConfig.getInstance(getActivity());

		// With nothing to show, only the empty view is added and no submit button is built.
		if (items == null || items.size() == 0)
		{
			addEmptyView(parent);

			return;
		}

		// The base form is set up before the submitted check below. That check is skipped whenever
		// the form's boolean setting at index 2 is true, so such forms appear again after a
		// submission. Otherwise a stored submission for this form and reference item replaces the
		// questions with the submitted message.
		super.showForm(parent);

		// if this form has been submitted before, show the submission message and return
		if (!AppConfig.getInstance(getActivity()).getBoolean(pageInfo.templateId, moduleId, 2) && ResponseStore.hasSubmitted(getActivity(), pageInfo.templateId, moduleId, referenceItem == null ? 0 : referenceItem.getTemplateId(), referenceItem == null ? 0 : referenceItem.getModuleId()))
		{
			RelativeLayout formSubmitted = showMessage(parent, ap.getString(119), R.drawable.tick);

			if (previewMode)
			{
				// add some padding below the submitted message
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)formSubmitted.getLayoutParams();

				// In preview mode the message gets both a 16 dp bottom margin and a 16 dp bottom
				// padding.
				layoutParams.bottomMargin = DeviceUtils.dpToPx(16, getContext());

				formSubmitted.setPadding(0, 0, 0, DeviceUtils.dpToPx(16, getContext()));
				formSubmitted.setLayoutParams(layoutParams);
			}

			return;
		}

		// Both lists are rebuilt on every showForm, so a rebuilt form holds no questions from an
		// earlier build.
		questions = new ArrayList<FeedbackQuestion>();

		fieldViews = new ArrayList<>();

		ListBuilder layout = new ListBuilder(getActivity(), contentLayout);

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Clears contentLayout and opens the first section, which is why the first section break
		// does not end a section.
		layout.clear();
		layout.startSection();

		// One highlight colour is shared by the stars, the yes/no selection, text, required marks
		// and the submit button.
		int colour = ap.getColor(11);
		int sectionBreakCount = 0;

		// One listener serves every clear button; it finds its question from the tapped view's
		// tag.
		View.OnClickListener clearClickListener = new ClearClickListener(this);

		// Grows only when a question is added, so it always equals the next free index in
		// questions.
		int editTextIndex = 0;

		for (Session item : items)
		{
			FeedbackQuestion question = new FeedbackQuestion(item);

			View v = null;

			// The type read here picks the view below; types 8 to 10 only shape the layout and
			// leave v null.
			int type = ap.getInt(202, item.getModuleId(), 3);

			// A setting value of exactly 1 marks the question required; any other value leaves it
			// optional.
			question.required = ap.getInt(202, item.getModuleId(), 2) == 1;

			switch (type)
			{
				case 1: // stars
				{
					v = inflater.inflate(R.layout.core_feedback_stars, null);
					StarRatingBar ratingBar = (StarRatingBar)v.findViewById(R.id.core_feedback_stars);

					ratingBar.setup(R.drawable.feedback_star, R.drawable.feedback_star_selected, colour, Color.rgb(238, 238, 238));
					ratingBar.reset();
					question.input = ratingBar;
				}
				break;

				case 2: // yes / no
				{
					v = inflater.inflate(R.layout.core_feedback_yesno, null);
					SegmentedRadioGroup yesNoRadioGroup = (SegmentedRadioGroup)v.findViewById(R.id.core_feedback_yes_no);

					yesNoRadioGroup.setButtonBackgroundColour(Color.rgb(238, 238, 238));
					yesNoRadioGroup.setSelectedTextColour(Color.WHITE);
					yesNoRadioGroup.setUnselectedTextColour(Color.rgb(149, 150, 154));
					yesNoRadioGroup.setHighlightColour(colour);
					// Two options, yes then no, with their text taken from config.
					yesNoRadioGroup.setOptions(new String[] {
						AppConfig.getInstance(getContext()).getString(AppLog.BTN_YES),
						AppConfig.getInstance(getContext()).getString(AppLog.BTN_NO)
					});
					question.input = yesNoRadioGroup;
				}
				break;

				case 3: // text
				{
					v = inflater.inflate(R.layout.core_feedback_text, null);
					FeedbackEditText editTextLong = (FeedbackEditText)v.findViewById(R.id.core_feedback_text);
					editTextLong.setHint(ap.getString(AppLog.TextHint));
					editTextLong.setTextColor(colour);
					editTextLong.setOnFocusChangeListener(new TextFocusListener(this));
					question.input = editTextLong;
				}
				break;

				case 4: // multi select
				case 7: // multi select from another data source
				{
					v = inflater.inflate(R.layout.core_feedback_multi, null);
					FeedbackMultiSelect multiSelect = (FeedbackMultiSelect)v.findViewById(R.id.core_feedback_multi);

					ArrayList<Session> options;

					// For type 7 the item's text at index 7 names a source as
					// "templateId,moduleId". For example, "12,40" loads the children of module 40
					// in template 12, and "12,0" loads all items of template 12; both use the
					// source template's child type. Text that does not split into exactly two
					// parts gives no options.
					if (type == 7)
					{
						String dataSources = ap.getText(item.getTemplateId(), item.getModuleId(), 7);

						String[] dataDetails = TextUtils.split(dataSources, ",");

						if (dataDetails.length == 2)
						{
							ItemRef dataSourceRef = ItemLoader.getTemplate(getActivity(), Integer.parseInt(dataDetails[0]));
							if (Integer.parseInt(dataDetails[1]) > 0)
							{
								options = DataStore.getChildren(getActivity(), Integer.parseInt(dataDetails[0]), Integer.parseInt(dataDetails[1]), dataSourceRef.childTemplateId);
							}
							else
							{
								options = DataStore.getItems(getActivity(), Integer.parseInt(dataDetails[0]), dataSourceRef.childTemplateId);
							}
						}
						else
						{
							options = new ArrayList<>();
						}
					}
					else
					{
						// Type 4 uses the question item's own children as its options.
						options = DataStore.getChildren(getActivity(), item.getTemplateId(), item.getModuleId(), 203);
					}

					multiSelect.setOptions(options);
					multiSelect.item = item;
					question.input = multiSelect;
				}
				break;

				case 5: // short text
				{
					v = inflater.inflate(R.layout.core_feedback_text_short, null);
					FeedbackEditText editTextShort = (FeedbackEditText)v.findViewById(R.id.core_feedback_text_short);
					editTextShort.setHint(ap.getString(AppLog.TextHint));
					editTextShort.setTextColor(colour);
					editTextShort.setOnFocusChangeListener(new ShortTextFocusListener(this));
					question.input = editTextShort;
				}
				break;

				case 6: // image
				{
					v = inflater.inflate(R.layout.core_feedback_image, null);
					FeedbackImage feedbackImage = (FeedbackImage)v.findViewById(R.id.core_feedback_image);
					feedbackImage.setImageSelectionLauncher(this);
					feedbackImage.item = item;
					question.input = feedbackImage;
				}
				break;

				case 8: // section break
				{
					// A section was already opened before the loop, so only the second and later
					// breaks close the current section before their header is added. For example,
					// with breaks A then B, A's header goes into the opened section and B first
					// ends it.
					if (sectionBreakCount > 0)
						layout.endSection();

					sectionBreakCount ++;

					layout.addSectionHeader(ap.getText(202, item.getModuleId(), 1), false, false);
				}
				break;

				case 9: // heading
				{
					layout.addHeader(ap.getText(202, item.getModuleId(), 1), false, true);
				}
				break;

				case 10: // space
				{
					// A space item only ends the current section.
					layout.endSection();
				}
				break;
			}

			// Layout-only types add no question and use no clear-button index.
			if (v == null)
				continue;

			// Every inflated question layout must carry the required label, question text, form
			// image and clear button ids looked up below.
			if (question.required)
			{
				TextView requiredLabel = (TextView)v.findViewById(R.id.core_feedback_required);
				requiredLabel.setTextColor(colour);
			}
			else
			{
				v.findViewById(R.id.core_feedback_required).setVisibility(View.INVISIBLE);
			}

			question.questionText = (TextView)v.findViewById(R.id.core_feedback_question);
			question.questionText.setText(ap.getText(202, item.getModuleId(), 1));
			// The holder gets this question as its validator and the question text as its status
			// view, and is enabled only for required questions.
			question.validation = new ValidationHolder(this, item);
			question.validation.validator = question;
			question.validation.statusText = question.questionText;
			question.validation.enabled = question.required;

			// A null path hides the image; otherwise the view is sized to the picture and loaded,
			// without a fade, from the image base URL plus this path.
			String formImageUrl = ap.getImagePath(202, item.getModuleId(), 1);
			ImageView formImageView = (ImageView)v.findViewById(R.id.core_feedback_form_image);
			if (formImageUrl == null)
			{
				formImageView.setVisibility(View.GONE);
			}
			else
			{
				formImageView.setVisibility(View.VISIBLE);
				formImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				formImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				question.formImage = formImageView;
				Picasso.get().load(ApiEndpoints.imageBaseUrl + formImageUrl).noFade().into(question.formImage);
			}

			View clearButton = v.findViewById(R.id.core_feedback_clear);
			clearButton.setContentDescription(ap.getString(AppLog.ClearButton));
			// The tag is this question's index in questions, set just before the add below.
			clearButton.setTag(editTextIndex);
			clearButton.setOnClickListener(clearClickListener);

			questions.add(question);

			editTextIndex++;

			// Every item after the first gets a 16 dp top margin. indexOf counts against the whole
			// items list, so when the first item is layout-only, the first question still gets the
			// margin.
			if (items.indexOf(item) != 0)
			{
				TableLayout.LayoutParams params = (TableLayout.LayoutParams)v.getLayoutParams();

				if (params == null)
					params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				params.topMargin = DeviceUtils.dpToPx(16, getContext());

				v.setLayoutParams(params);
			}

			layout.addView(v);
		}

		int padding = getResources().getDimensionPixelSize(R.dimen.feedback_spacing_medium);

		// The form's integer setting at index 4 chooses between letting the user pick anonymity
		// (1), forced anonymity (2) and a custom message (3); any other value adds none of these.
		int postSubmissionBehavior = ap.getInt(pageInfo.templateId, moduleId, 4);

		// set up either anonymous checkbox or message, depending on config
		switch (postSubmissionBehavior)
		{
			case 1: // allow user to choose

				// no network, don't bother showing the checkbox
				if (!DeviceUtils.isConnected(ConnectivityHelper.getNetworkType(getActivity())))
				{
					// When offline, the choice is made for the user: the submission is marked
					// anonymous and the notice below replaces the checkbox.
					anonymous = true;
					break;
				}

				CheckableFieldView cb = new CheckableFieldView(getActivity());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);

				params.setMargins(padding, padding, padding, 0);

				cb.setLayoutParams(params);

				cb.setText(ap.getString(115));
				// When ticked, this box is posted under the key "anonymous" with its value,
				// through the general branch in buildSubmissionJson.
				cb.setKey("anonymous");

				fieldViews.add(cb);

				layout.addView(cb);
				break;

			case 2: // make anonymous and show message
				anonymous = true;
				break;

			case 3: // show custom message
				FrameLayout box = (FrameLayout)inflater.inflate(R.layout.feedback_quote_box, null);

				FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);

				boxParams.setMargins(padding, padding, padding, 0);
				box.setLayoutParams(boxParams);
				((TextView)box.findViewById(R.id.text_view)).setText(ap.getString(117));

				layout.addView(box);
				break;
		}

		// set up gather location, if necessary
		if (ap.getBoolean(pageInfo.templateId, moduleId, 5))
		{
			// Starts ticked, so a location is sent by default whenever permission allows it.
			locationField = new CheckableFieldView(getActivity());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);

			params.setMargins(padding, padding, padding, 0);

			locationField.setLayoutParams(params);

			locationField.setText(ap.getString(118));
			locationField.setKey("location");
			locationField.setChecked(true);

			fieldViews.add(locationField);

			layout.addView(locationField);
		}

		// Shown for forced anonymity and in the offline case, but not when the user only ticks the
		// checkbox.
		if (anonymous)
		{
			FrameLayout box = (FrameLayout)inflater.inflate(R.layout.feedback_quote_box, null);

			FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);

			boxParams.setMargins(padding, padding, padding, 0);

			box.setLayoutParams(boxParams);

			((TextView)box.findViewById(R.id.text_view)).setText(ap.getString(116));

			layout.addView(box);
		}

		Button submitButton = new Button(getActivity());

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);

		buttonParams.setMargins(padding, padding, padding, padding);

		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setLayoutParams(buttonParams);
		submitButton.setBackgroundColor(colour);
		submitButton.setText(ap.getString(9));
		submitButton.setTextColor(Color.WHITE);
		// The config is captured once here and passed to validateAndSubmit on every tap.
		submitButton.setOnClickListener(new SubmitClickListener(this, ap));

		layout.addView(submitButton);

		layout.finish();

		// no need to add a block if this is a preview
		if (!previewMode)
		{
			layout.addBottomPadding();
		}

		if (animateLayout)
		{
			// Once animateLayout is cleared, later builds appear without the animation.
			contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout));

			animateLayout = false;
		}
	}

	private void validateAndSubmit(AppConfig ap)
	{
		// make sure all mandatory questions have been answered
		boolean valid = true;

		// The loop never stops early, so every question's holder is checked even after one has
		// failed.
		for (FeedbackQuestion question : questions)
		{
			if (!question.validation.isValid())
			{
				valid = false;
			}
		}

		if (!valid)
		{
			Toast.makeText(getActivity(), ap.getString(AppLog.MandatoryQuestionsMissing), Toast.LENGTH_LONG).show();

			return;
		}

		// if gather location is enabled, check for permissions if required
		if (ap.getBoolean(pageInfo.templateId, moduleId, 5))
		{
			// When the box is unticked, no permission is checked and the form is sent without a
			// location. When checkPermission returns false, sending is left to
			// LocationPermissionCallback.
			if (locationField.isChecked())
			{
				if (!LocationPermissions.checkPermission(getActivity(), new LocationPermissionCallback(this, ap)))
					return;
			}
		}

		submitForm();
	}

	/**
	 * Both outcomes lead to submitForm: a grant submits at once, and a denial shows a dialog and
	 * submits when it is dismissed. buildSubmissionJson adds a location only while hasPermission
	 * is true.
	 */
	public class LocationPermissionCallback implements LocationPermissions.LocationAccessCallback
	{
		private FeedbackFormPage page;
		private AppConfig ap;

		public LocationPermissionCallback(FeedbackFormPage _page, AppConfig _ap)
		{
			page = _page;
			ap = _ap;
		}

		public void accessGranted()
		{
			submitForm();
		}

		public void accessDenied()
		{
			// When the page has no activity left, no dialog is shown and nothing is submitted.
			if (page.getActivity() != null)
			{
				EvieDialog errorDialog = EvieDialog.newInstance(ap.getString(AppLog.LocationDenied));
				errorDialog.show(page.getActivity().getSupportFragmentManager().beginTransaction(), "");

				errorDialog.setResultListener(new EvieDialog.EvieDialogResultListener()
				{
					public void dialogDismissed()
					{
						submitForm();
					}
				});
			}
		}
	}

	/**
	 * Reached from validateAndSubmit, the location callbacks and onPermissionResult; a failed JSON
	 * build stops before any progress is shown.
	 */
	public void submitForm()
	{
		// build values to be submitted
		JSONObject postData = buildSubmissionJson();
		if (postData == null)
		{
			Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.SubmissionError), Toast.LENGTH_LONG).show();

			return;
		}

		// show progress
		showProgress(AppConfig.getInstance(getContext()).getString(AppLog.Submitting));

		// submit to the API
		FormSubmitter.submit(getActivity(), ApiEndpoints.getFormSubmissionUrl(), postData, new SubmitResponseCallback(this));
	}

	/**
	 * Forwards the server reply to the page's handleSubmitResponse.
	 */
	public static class SubmitResponseCallback implements FormSubmitter.FormResponseCallback
	{
		private FeedbackFormPage page;

		public SubmitResponseCallback(FeedbackFormPage _page)
		{
			page = _page;
		}

		@Override
		public void handleFormResponse(JSONObject responseData)
		{
			page.handleSubmitResponse(responseData);
		}
	}

	/**
	 * An empty grantResults array, which Android delivers when a request is interrupted, counts as
	 * denied, and the form is then not submitted.
	 */
	@Override
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// submit if the permission was granted
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			submitForm();
		}
		else
		{
			// show fail message
			Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.PermissionDenied), Toast.LENGTH_SHORT).show();
		}
	}

	private void handleSubmitResponse(JSONObject responseData)
	{
		// Progress is hidden first, so every outcome below, including a null reply or bad JSON,
		// clears it.
		hideProgress();

		if (responseData == null)
		{
			if (getActivity() != null)
			{
				Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.CONNECTION_ERROR), Toast.LENGTH_LONG).show();
			}

			return;
		}

		try
		{
			// A reply without an integer "response" field throws JSONException and is reported as
			// a failed submission.
			int responseId = responseData.getInt("response");

			AppConfig ap = AppConfig.getInstance(getActivity());

			switch (responseId)
			{
				// Codes 200 and 202 both record the submission under the same ids that showForm
				// checks and then replace the form with a message. Code 200 uses string 120, and
				// 202 uses string 119, the same string showForm shows for an earlier submission.
				case 200:
				{
					// The reply arrives after the request, so the page may have lost its activity;
					// in that case nothing is recorded.
					if (getActivity() == null)
						return;

					ResponseStore.markSubmitted(getActivity(), pageInfo.templateId, moduleId, referenceItem == null ? 0 : referenceItem.getTemplateId(), referenceItem == null ? 0 : referenceItem.getModuleId());

					contentLayout.removeAllViews();

					RelativeLayout formSubmitted = showMessage(null, ap.getString(120), R.drawable.tick);

					if (previewMode)
					{
						formSubmitted.setPadding(0, 0, 0, DeviceUtils.dpToPx(16, getContext()));
					}

					break;
				}

				case 202:
				{
					if (getActivity() == null)
						return;

					ResponseStore.markSubmitted(getActivity(), pageInfo.templateId, moduleId, referenceItem == null ? 0 : referenceItem.getTemplateId(), referenceItem == null ? 0 : referenceItem.getModuleId());

					contentLayout.removeAllViews();

					RelativeLayout formSubmitted = showMessage(null, ap.getString(119), R.drawable.tick);

					// add some padding below the submitted message
					if (previewMode)
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)formSubmitted.getLayoutParams();

						layoutParams.bottomMargin = DeviceUtils.dpToPx(16, getContext());

						formSubmitted.setPadding(0, 0, 0, DeviceUtils.dpToPx(16, getContext()));
						formSubmitted.setLayoutParams(layoutParams);
					}

					break;
				}

				// Any other code keeps the form and its answers so the user can submit again.
				default:
				{
					if (getActivity() == null)
						return;

					// something went wrong - display error and let user try again
					Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.SubmissionFailed), Toast.LENGTH_LONG).show();

					break;
				}
			}
		}
		catch (JSONException e)
		{
			if (getActivity() != null)
				Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.SubmissionFailed), Toast.LENGTH_LONG).show();

			return;
		}
	}

	private JSONObject buildSubmissionJson()
	{
		try
		{
			// Starts from the app's common request parameters and adds the form module and the
			// reference ids, using 0 for both when no reference item is set.
			JSONObject json = AppConfig.getRequestParams(getActivity());

			json.put("formModuleId", moduleId);

			if (referenceItem == null)
			{
				json.put("referenceTemplateId", 0);
				json.put("referenceModuleId", 0);
			}
			else
			{
				json.put("referenceTemplateId", referenceItem.getTemplateId());
				json.put("referenceModuleId", referenceItem.getModuleId());
			}

			// Unanswered questions are left out. Keys are "q-" plus the question's module id,
			// formatted with Locale.ENGLISH so the digits stay ASCII under any device locale; for
			// example, module 57 gives "q-57". Image questions send their URI, and all others send
			// getData().
			for (FeedbackQuestion question : questions)
			{
				if (!question.input.hasAnswer())
					continue;

				if (question.input instanceof FeedbackImage)
				{
					json.put(String.format(Locale.ENGLISH, "q-%d", question.item.getModuleId()), ((FeedbackImage)question.input).getUri());
				}
				else
				{
					json.put(String.format(Locale.ENGLISH, "q-%d", question.item.getModuleId()), question.input.getData());
				}
			}

			for (CheckableFieldView field : fieldViews)
			{
				if (field.getKey().equalsIgnoreCase("location"))
				{
					if (field.isChecked())
					{
						// Index 0 is sent as latitude and index 1 as longitude, both as strings,
						// and only when permission is held and getLocation reports success.
						double[] location = new double[2];

						if (!LocationPermissions.hasPermission(getActivity()))
							continue;

						if (LocationPermissions.getLocation(getActivity(), location))
						{
							json.put("latitude", Double.toString(location[0]));
							json.put("longitude", Double.toString(location[1]));
						}
					}
				}
				else
				{
					// Other checkable fields, such as the anonymity box, are posted under their
					// key only when ticked.
					if (!field.isChecked())
						continue;

					json.put(field.getKey(), field.getValue());
				}
			}

			if (anonymous)
			{
				json.put("anonymous", "1");
			}

			return json;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Affects the submitted check in showForm as well as the ids sent and recorded, so it should
	 * be set before the form is shown.
	 */
	public void setReferenceItem(Session item)
	{
		referenceItem = item;
	}

	private static class SubmitClickListener implements View.OnClickListener
	{
		private FeedbackFormPage page;
		private AppConfig ap;

		public SubmitClickListener(FeedbackFormPage _page, AppConfig _ap)
		{
			page = _page;
			ap = _ap;
		}

		@Override
		public void onClick(View v)
		{
			page.validateAndSubmit(ap);
		}
	}

	private static class ClearClickListener implements View.OnClickListener
	{
		private FeedbackFormPage page;

		public ClearClickListener(FeedbackFormPage _page)
		{
			page = _page;
		}

		@Override
		public void onClick(View v)
		{
			// this resets the item when the clear button is tapped
			int itemIndex = (Integer)v.getTag();
			// The tag comes from editTextIndex, which matches the question's position. For
			// example, with items section break, stars, text, the stars clear button has tag 0 and
			// the text one has tag 1.
			FeedbackQuestion target = page.questions.get(itemIndex);
			target.input.reset();
		}
	}

	private static class TextFocusListener implements View.OnFocusChangeListener
	{
		private FeedbackFormPage page;

		public TextFocusListener(FeedbackFormPage _page)
		{
			page = _page;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
				return;

			// scroll down by the bottom nav height so the focused field stays
			// visible when the keyboard appears
			ScrollView scroller = page.obtainScrollView();

			if (scroller != null)
			{
				scroller.scrollBy(0, page.pageInfo.navigationBar.height);
			}
		}
	}

	private static class ShortTextFocusListener implements View.OnFocusChangeListener
	{
		private FeedbackFormPage page;

		public ShortTextFocusListener(FeedbackFormPage _page)
		{
			page = _page;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
				return;

			// scroll a little further than the bottom nav height to keep the field visible above the keyboard
			ScrollView scroller = page.obtainScrollView();

			if (scroller != null)
			{
				// scrollBy takes pixels, so the extra 20 is raw pixels rather than dp.
				scroller.scrollBy(0, page.pageInfo.navigationBar.height + 20);
			}
		}
	}

	@Override
	public void onImageRequested(FeedbackImage requester)
	{
		// Remembers which image question asked, because the picker result arrives later through
		// setImageResult.
		pendingImage = requester;

		ImagePicker imagePicker = ((BaseActivity)getActivity()).createResultHandler(this);
		imagePicker.randomizeFileName();
		imagePicker.showImageChooser();
	}

	@Override
	public void setImageResult(Uri uri)
	{
		if (pendingImage != null)
		{
			pendingImage.setSelectedImage(uri);
		}

		// Cleared even when no question was waiting, so each result is used at most once.
		pendingImage = null;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap)
	{
	}

	@Override
	public void clearPendingImage()
	{
		pendingImage = null;
	}

	@Override
	protected void addBanner(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin)
	{
		// The banner text comes from the page's own config text at index 1.
		addBannerWithText(mainContent, headerImage, topMargin, AppConfig.getInstance(getActivity()).getText(201, moduleId, 1));
	}
}
