/*
 * Sends initialisation failures and page views to Bugsnag, falling back to AppLog.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;

import java.util.HashMap;
import java.util.Map;

public final class ErrorReporter {

    public static void report(Context context) {
        String message = "Initialisation failed for project " + DeviceUtils.getProjectId(context);
        try {
            // Reports a handled exception that names the project.
            Bugsnag.notify(new IllegalStateException(message));
        } catch (IllegalStateException notStarted) {
            AppLog.error(message);
        }
    }

    public static void report(Context context, int templateId, int moduleId) {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("projectId", DeviceUtils.getProjectId(context));
        metadata.put("templateId", String.valueOf(templateId));
        metadata.put("moduleId", String.valueOf(moduleId));
        try {
            // Leaves a navigation breadcrumb with the project, template and module ids as
            // metadata; when the call throws IllegalStateException, the view is logged at info
            // level instead.
            Bugsnag.leaveBreadcrumb("Viewed " + templateId + "/" + moduleId, BreadcrumbType.NAVIGATION, metadata);
        } catch (IllegalStateException notStarted) {
            AppLog.info("Viewed " + templateId + "/" + moduleId);
        }
    }
}
