/*
 * Builds a dialog without a window title from a layout with a title, a message and two buttons,
 * stretched to full width. Text setters hide their view when the text is empty. Button setters
 * show the button and fall back to a DismissClickListener when given no listener. The paired
 * setters (positive and primary, negative and secondary, setMessage and setMessageText, plus
 * setDismissButton) reach the same views.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;

import za.co.Pridwinprep.pridwinprep.R;

public class MessageDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // This has to come before setContentView, since Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // Sized after setContentView so the window spans the width while its height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = findViewById(R.id.dialog_message_title);
        messageView = findViewById(R.id.dialog_message_text);
        positiveButton = findViewById(R.id.dialog_message_positive);
        negativeButton = findViewById(R.id.dialog_message_negative);
    }

    @Override
    public void setTitle(CharSequence title) {
        showText(titleView, title);
    }

    public void setMessage(String message) {
        showText(messageView, message);
    }

    public void setMessageText(String message) {
        showText(messageView, message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    public void setPrimaryButton(String text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    public void setSecondaryButton(String text, View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    // clears the buttons, so that addButton fills them in order
    public void setup() {
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    public void addButton(String text, View.OnClickListener listener) {
        // Example: after setup both buttons are gone, so the first call binds the positive button
        // and the second binds the negative one; any further calls rebind the negative one.
        bindButton(positiveButton.getVisibility() == View.VISIBLE ? negativeButton : positiveButton, text, listener);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    private void showText(TextView view, CharSequence text) {
        view.setText(text);
        // Null also counts as empty, so passing null hides the view.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener != null ? listener : new DismissClickListener(this));
    }

    public void setDismissButton(String text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    // the project's accent colour on the positive button
    public void applyStyle() {
        positiveButton.setTextColor(AppConfig.getInstance(getContext()).getColor(11));
    }
}
