/*
 * Runs a question-by-question voting screen for one session, driven by a continue button, a skip
 * button and voteState. In state 0 continue loads a question through QuestionLoadTask.
 * handleQuestionResponse builds it into the scroll area and animates it in as state 1. In state 1
 * an answered question is sent by VoteSubmitTask, and handleVoteResponse picks the next state and
 * message, then animates the question away. The loading and animating flags make both buttons
 * ignore taps while a request or an animation is in progress. setSession must be called before the
 * view is created, since onCreateView and loadSettings read the session values.
 */
package au.com.welvavan.evie.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.QuestionParser;
import au.com.welvavan.evie.Models.feedback.Question;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class VotingFragment extends Fragment implements View.OnClickListener {
	
	private Object userProfile;
	RelativeLayout	rootLayout;
	RelativeLayout	messageHolder;
	ImageView		loadingIcon;
	ObjectAnimator	loadingAnimator;
	ImageView		skipButton;
	View			continueButton;
	ScrollView		scrollView;
	JSONObject		voteJson;
	String			sessionId;
	String			appKey;
	TextSwitcher	messageSwitcher;
	/**
	 * Set when animateVoteLayout starts and cleared only in setContentVisible; while set, further
	 * animations and button taps are ignored.
	 */
	boolean			animating = false;
	/**
	 * True from startLoadingSpinner until stopLoadingSpinner; blocks taps so a second request
	 * cannot start.
	 */
	boolean			loading = false;
	/**
	 * Toggled each time animateVoteLayout starts an animation, so it tracks whether the question
	 * is currently shown. showHint uses it to choose the message transition.
	 */
	boolean			expanded = false;
	int				accentColor;
	int				offsetPx;
	LinearLayout	contentLayout;
	Question	currentQuestion;
	
	// 0: ready to load a question, 1: question shown, 2: message shown, question kept
	int				voteState = 0;
	
	String sessionIdValue;
	String sessionName;
	
	@Override 
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		rootLayout = (RelativeLayout) inflater.inflate( R.layout.voting, null );
		
		messageHolder	= (RelativeLayout) rootLayout.findViewById( R.id.vote_message_holder );

		continueButton 	= rootLayout.findViewById( R.id.vote_continue );
		scrollView		= (ScrollView) rootLayout.findViewById( R.id.vote_scroll );
		contentLayout 	= (LinearLayout) rootLayout.findViewById( R.id.vote_scroll_content );
		
		messageSwitcher = createMessageSwitcher();
		
		continueButton.setClickable( true );
		continueButton.setOnClickListener( this );
		
		loadingIcon		= (ImageView) rootLayout.findViewById( R.id.vote_loading );
		
		skipButton = (ImageView) rootLayout.findViewById( R.id.vote_skip );
		skipButton.setClickable( true );
		skipButton.setOnClickListener( this );
		
		ImageView arrow = (ImageView) rootLayout.findViewById( R.id.vote_arrow );
		
		Bitmap arrowBitmap = BitmapUtils.tint( getActivity(), R.drawable.vote_arrow,
                AppConfig.getInstance(getActivity()).getColor(11) );
		arrow.setImageBitmap( arrowBitmap );

		showMessage( AppConfig.getInstance(getActivity()).getString(3008), false );
		
		userProfile = ConnectivityHelper.getInstance(getActivity());
		sessionId = DeviceUtils.getSessionId(getActivity());
		appKey = AppConfig.getInstance(getActivity()).appKey;

		// Values set by setSession win; otherwise they are read back from the arguments Bundle
		// that setSession also filled, for example when the fragment is recreated.
		if ( sessionIdValue == null ) {
			Bundle args = getArguments();
			sessionIdValue = args.getString( "sessionId" );
			sessionName = args.getString( "sessionName" );
		}

		AppConfig	appConfig = AppConfig.getInstance(getActivity());

		TextView header = (TextView) rootLayout.findViewById( R.id.vote_header );
        if ( DeviceUtils.hasTranslucentStatusBar() ) {
            int p = DeviceUtils.dpToPx(16, getActivity());
            header.setPadding(p, DeviceUtils.getStatusBarHeight(getActivity()) + p, p, p);
        }
		header.setBackgroundColor( appConfig.getColor(8) );
		header.setTextColor( appConfig.getColor(9) );
		header.setText( sessionName );

		// Moves the header to the top of the drawing order, then moves whatever is now the first
		// child above it too. The order of these two calls decides which view ends up on top.
		rootLayout.bringChildToFront(header);

		rootLayout.bringChildToFront(rootLayout.getChildAt(0));
		
		// Must come after the session values are read, because it copies sessionIdValue into
		// voteJson.
		loadSettings();
		
		return rootLayout;
	}

	/**
	 * Stores the values both in fields and in the fragment arguments so onCreateView can recover
	 * them either way.
	 */
	public void setSession( String sessionId, String sessionName ) {
		this.sessionIdValue = sessionId;
		this.sessionName = sessionName;

		Bundle args = new Bundle();
		args.putString( "sessionId", sessionId );
		args.putString( "sessionName", sessionName );
		setArguments(args);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick( View v ) {
		if ( v.equals( continueButton ) ) {
			// Both buttons are ignored during a request or animation, which keeps voteState and
			// the layout in step.
			if ( loading || animating ) {
				return;
			}
			if ( voteState == 0 ) {
				loadQuestion();
			} else if ( voteState == 1 ) {
				// An unanswered question is not sent: the state becomes 2, a message is shown and
				// the question is hidden but kept, so the next continue tap brings the same
				// question back as state 1.
				if ( currentQuestion.isAnswered() ) {
					try {
						submitVote();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					voteState = 2;
					showMessage( AppConfig.getInstance(getActivity()).getString(3001), false );
					animateVoteLayout( false );
				}
			} else if ( voteState == 2 ) {
				voteState = 1;
				animateVoteLayout( true );
			}
		} else if ( v.equals( skipButton ) ) {
			if ( loading || animating ) {
				return;
			}
			// Skipping returns to state 0, so the next continue tap fetches a new question.
			voteState = 0;
			showMessage( AppConfig.getInstance(getActivity()).getString(3002), false );
			animateVoteLayout( false );
		}
	}
	
	/**
	 * Sends the common request parameters plus session, question id and answer. Throws before
	 * anything starts if a value cannot be put.
	 */
	private void submitVote() throws JSONException {
		JSONObject voteRequest = AppConfig.getRequestParams(getActivity());
		voteRequest.put( "sessionId", sessionIdValue );
		voteRequest.put( "questionId", currentQuestion.getQuestionId() );
		voteRequest.put( "answer", currentQuestion.getAnswer() );
		
		startLoadingSpinner();
		
		VoteSubmitTask	st = new VoteSubmitTask( this, ApiEndpoints.getVoteSubmitUrl() );
		st.execute( voteRequest );
	}
	
	/**
	 * Codes 200, 201 and 402 return to state 0 so the next tap loads a new question. Codes 401,
	 * 400 and 500 use state 2 so the same question can be shown again. Any other code changes
	 * nothing.
	 */
	void handleVoteResponse( JSONObject response ) throws JSONException {
		int responseCode = response.getInt( "response" );
		switch ( responseCode ) {
		case 200: {
			voteState = 0;
			showMessage( AppConfig.getInstance(getActivity()).getString(3003), false );
			animateVoteLayout( false );
			break;
		}
		case 201: {
			voteState = 0;
			showMessage( AppConfig.getInstance(getActivity()).getString(3010), false );
			animateVoteLayout( false );
			break;
		}
		case 401: {
			voteState = 2;
			showMessage( AppConfig.getInstance(getActivity()).getString(3005), false );
			animateVoteLayout( false );
			break;
		}
		case 402: {
			voteState = 0;
			showMessage( AppConfig.getInstance(getActivity()).getString(3004), false );
			animateVoteLayout( false );
			break;
		}
		case 400:
		case 500: {
			voteState = 2;
			showMessage( AppConfig.getInstance(getActivity()).getString(3006), false );
			animateVoteLayout( false );
			break;
		}
		}
	}
	
	/**
	 * With instant true, TextSwitcher.setText switches to the next view using the slide
	 * animations. With false, setCurrentText replaces the visible text without animating.
	 */
	public void showMessage( String message, boolean instant ) {
		if ( instant ) {
			messageSwitcher.setText( message );
		} else {
			messageSwitcher.setCurrentText( message );
		}
	}
	
	public void loadQuestion() {
		startLoadingSpinner();
		
		QuestionLoadTask	task = new QuestionLoadTask( this, ApiEndpoints.getVoteQuestionUrl() );
		// Posts voteJson, which holds the request parameters and the session id set in
		// loadSettings.
		task.execute( voteJson );
	}
	
	final void showHint() {
		showMessage( AppConfig.getInstance(getActivity()).getString(3007), !expanded );
	}
	
	/**
	 * A 200 reply whose question cannot be parsed leaves voteState at 0 and shows a message, so
	 * continue can try again. Replies other than 200 also keep state 0.
	 */
	void handleQuestionResponse( JSONObject response ) throws JSONException {
		int responseCode = response.getInt( "response" );
		
		if ( responseCode == 200 ) {
			JSONObject question = response.getJSONObject( "question" );
			showQuestion( question );
			if ( currentQuestion == null ) {
				showMessage( AppConfig.getInstance(getActivity()).getString(3000), false );
				return;
			}
			voteState = 1;
			animateVoteLayout( true );
		} else if ( responseCode == 201 ) {
			showMessage( AppConfig.getInstance(getActivity()).getString(3010), true );
		} else {
			showMessage( AppConfig.getInstance(getActivity()).getString(3000), true );
		}
	}
	
	/**
	 * Always clears the previous question's views first. When parsing fails, currentQuestion is
	 * set to null, which the caller checks.
	 */
	private void showQuestion( JSONObject questionJson ) throws JSONException {
		contentLayout.removeAllViews();
		
		Question question = QuestionParser.parse( questionJson );
		if ( question == null ) {
			currentQuestion = null;
			return;
		}
		
		currentQuestion = question;
		
		question.buildView( getActivity(), getActivity().getLayoutInflater(), contentLayout, accentColor );
	}

	/**
	 * Final layout for each mode: the question is shown with a small 90dp continue button at the
	 * bottom, or the message is shown with a 150dp continue button centered vertically. In
	 * addRule, 0 clears a rule and a non-zero value sets it.
	 */
	public void setContentVisible( boolean visible ) {
		animating = false;
		
		RelativeLayout.LayoutParams continueLp = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
		
		if ( visible ) {
			scrollView.setVisibility( View.VISIBLE );
			skipButton.setVisibility( View.VISIBLE );
			messageHolder.setVisibility( View.INVISIBLE );
			continueLp.addRule( RelativeLayout.CENTER_VERTICAL, 0 );
			continueLp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			continueLp.width = DeviceUtils.dpToPx( 90, getActivity() );
			continueLp.height = continueLp.width;
		} else {
			scrollView.setVisibility( View.INVISIBLE );
			skipButton.setVisibility( View.INVISIBLE );
			messageHolder.setVisibility( View.VISIBLE );
			continueLp.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
			continueLp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 0 );
			continueLp.width = DeviceUtils.dpToPx( 150, getActivity() );
			continueLp.height = continueLp.width;
		}
		continueButton.setLayoutParams( continueLp );
		continueButton.requestLayout();
	}

	public void animateVoteLayout( boolean show ) {
		if ( animating ) {
			return;
		}
		animating = true;
		
		// The target is the message holder's top minus a point 20% down the continue button. For
		// example, a button at top 400 with height 150 gives 430, and a message top of 600 gives
		// yDiff 170.
		double continueBottom = continueButton.getTop() + continueButton.getHeight() * 0.20;
		int messageTop = messageHolder.getTop();
		int yDiff = messageTop - (int) continueBottom;
		
		// Before API 11 there are no property animators, so the end layout is applied directly.
		// That path returns before expanded is toggled.
		if ( Build.VERSION.SDK_INT < 11 ) {
			setContentVisible( show );
			return;
		} else {
			
			AnimatorSet set = new AnimatorSet();
			
			// Showing fades the question in while it slides down from offsetPx above. The continue
			// button moves by yDiff, shrinks to 60% and wobbles 15 degrees. Hiding plays the
			// reverse.
			if ( show ) {
				set.playTogether(
						ObjectAnimator.ofFloat( scrollView, "alpha", 0f, 1f ),
						ObjectAnimator.ofFloat( scrollView, "translationY", -offsetPx, 0f ),
						ObjectAnimator.ofFloat( continueButton, "translationY", 0f, yDiff ),
						ObjectAnimator.ofFloat( continueButton, "scaleX", 1.0f, 0.6f ),
						ObjectAnimator.ofFloat( continueButton, "scaleY", 1.0f, 0.6f ),
						ObjectAnimator.ofFloat( continueButton, "rotation", 0f, 15f, 0f ),
						ObjectAnimator.ofFloat( messageHolder, "translationY", 0f, offsetPx ),
						ObjectAnimator.ofFloat( skipButton, "translationY", -offsetPx, 0f ),
						ObjectAnimator.ofFloat( skipButton, "alpha", 0f, 1f )
				); 
			} else {
				set.playTogether(
						ObjectAnimator.ofFloat( scrollView, "alpha", 1f, 0f ),
						ObjectAnimator.ofFloat( scrollView, "translationY", 0f, -offsetPx ),
						ObjectAnimator.ofFloat( continueButton, "translationY", yDiff, 0f ),
						ObjectAnimator.ofFloat( continueButton, "scaleX", 0.6f, 1.0f ),
						ObjectAnimator.ofFloat( continueButton, "scaleY", 0.6f, 1.0f ),
						ObjectAnimator.ofFloat( continueButton, "rotation", 0f, -15f, 0f ),
						ObjectAnimator.ofFloat( messageHolder, "translationY", offsetPx, 0f ),
						ObjectAnimator.ofFloat( skipButton, "translationY", 0f, -offsetPx ),
						ObjectAnimator.ofFloat( skipButton, "alpha", 1f, 0f )
				);
			}
			
			// The listener is given the fragment so it can act when the animation set finishes.
			set.addListener( new VoteAnimatorListener( this ) );
			
			// Overshoot makes the moving views pass their end values slightly and settle back over
			// the 500ms.
			set.setInterpolator( new OvershootInterpolator() );

			set.setDuration( 500L );
			set.start();
		}
		expanded = !expanded;
	}
	
	/**
	 * Any running spinner is cancelled first so two animators never rotate the icon at once; it
	 * then turns once every 500ms, linearly and endlessly.
	 */
	private void startLoadingSpinner() {
		if ( loadingAnimator != null ) {
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
		loading = true;
		loadingIcon.setImageResource( R.drawable.vote_loading );
		
		loadingAnimator		= ObjectAnimator.ofFloat( loadingIcon, "rotation", 0f, 360f );
		loadingAnimator.setRepeatCount( ObjectAnimator.INFINITE );
		loadingAnimator.setDuration( 500L );
        loadingAnimator.setInterpolator( new LinearInterpolator() );
		loadingAnimator.start();
	}
	
	/**
	 * Cancelling and clearing the animator together with the loading flag lets the next request
	 * start a fresh spinner and unblocks the buttons.
	 */
	final void stopLoadingSpinner() {
		if ( loadingAnimator != null ) {
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
		loading = false;
		loadingIcon.setImageResource( R.drawable.vote_normal );
	}
	
	/**
	 * The factory must be set before any text is shown, since the switcher creates its two views
	 * from it; platform slide animations are used for the transitions.
	 */
	private TextSwitcher createMessageSwitcher() {
		TextSwitcher switcher = (TextSwitcher) rootLayout.findViewById( R.id.vote_message );
		switcher.setFactory( new MessageViewFactory( this ) );
		
        Animation in = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_in_left );
        Animation out = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_out_right );

        switcher.setInAnimation( in );
        switcher.setOutAnimation( out );
        return switcher;
	}
	
	/**
	 * A JSONException here is ignored, so voteJson may lack the session id. offsetPx (100dp) is
	 * the slide distance used by every animation.
	 */
	private void loadSettings() {
		try {
			voteJson = AppConfig.getRequestParams( getActivity() );
			voteJson.put( "sessionId", sessionIdValue );
		} catch ( JSONException e ) {
		}
		
		accentColor = AppConfig.getInstance(getActivity()).getColor( 11 );
		
		offsetPx = DeviceUtils.dpToPx(100, getActivity());
	}
	
}
