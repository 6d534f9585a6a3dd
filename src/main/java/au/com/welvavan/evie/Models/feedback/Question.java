/*
 * Base for a feedback question backed by its JSON object: subclasses decide whether it is answered
 * and what the answer is, while the id and a centred heading view come straight from that JSON.
 */
package au.com.welvavan.evie.Models.feedback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Question {

    protected final JSONObject json;

    public Question(JSONObject json) {
        this.json = json;
    }

    public abstract boolean isAnswered();

    public abstract String getAnswer();

    /**
     * optInt yields 0 when questionId is missing or not numeric.
     */
    public int getQuestionId() {
        return json.optInt("questionId");
    }

    public void buildView(Context context, LayoutInflater inflater, LinearLayout container, int accentColour)
            throws JSONException {
        int padding = DeviceUtils.dpToPx(16, context);
        TextView text = new TextView(context);
        // getString throws when question is missing, so the exception reaches the caller and no
        // heading is added.
        text.setText(json.getString("question"));
        text.setTextSize(20F);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPadding(padding, padding, padding, padding);
        container.addView(text);
    }
}
