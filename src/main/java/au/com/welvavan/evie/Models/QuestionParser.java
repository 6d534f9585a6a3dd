/*
 * Builds a feedback Question from JSON by its integer "type". Only type 1 gives a
 * StarRatingQuestion; any other type is logged and returns null, so callers must check for null.
 */
package au.com.welvavan.evie.Models;

import au.com.welvavan.evie.Models.feedback.Question;
import au.com.welvavan.evie.Models.feedback.StarRatingQuestion;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionParser {

    private static final int STAR_RATING = 1;

    private QuestionParser() {
    }

    public static Question parse(JSONObject json) throws JSONException {
        // getInt throws JSONException when "type" is missing or not numeric, and parse passes it
        // on.
        switch (json.getInt("type")) {
            case STAR_RATING:
                return new StarRatingQuestion(json);
            default:
                AppLog.error("Unknown question type " + json.getInt("type"));
                return null;
        }
    }
}
