package au.com.welvavan.evie.Core.Page;

import android.content.Context;

import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.data.VisitState;

// whether the person attended the session shown; a form with flag 3 is for attendees only
final class FeedbackState {

    static boolean submitted;
    private static SubmitListener session;

    private FeedbackState() {
    }

    static void load(Context context, SubmitListener item) {
        session = item;
        submitted = SessionAttendance.load(context, item).visited;
    }

    static void save(Context context) {
        VisitState state = SessionAttendance.load(context, session);
        state.visited = submitted;
        state.save(context);
    }
}
