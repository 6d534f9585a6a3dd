/*
 * Text field used as a feedback answer. Its data is the trimmed text, so whitespace alone counts
 * as no answer; reset empties the field.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FeedbackEditText extends EditText implements FeedbackItem {

    public FeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasAnswer() {
        return getData().length() > 0;
    }

    @Override
    public void reset() {
        setText("");
    }

    @Override
    public String getData() {
        return getText().toString().trim();
    }
}
