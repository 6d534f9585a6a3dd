/*
 * Handles two alarm actions, each named with the package name as prefix. A session-start alarm
 * posts a reminder and then reschedules, while CREATE_SESSION_NOTIFICATIONS only reschedules the
 * bookmarked sessions through ScheduleManager. Reminders go to their own channel. The module id
 * serves as both notification id and pending-intent request code, so each session keeps one
 * notification that a repeat replaces.
 */
package za.co.Pridwinprep.pridwinprep;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.schedule.ScheduleManager;

public class SessionAlarmService extends IntentService {

    static final String CHANNEL_ID = "session_reminders";

    public SessionAlarmService() {
        super("SessionAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one with no action, is ignored.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        AppLog.log("SessionAlarmService " + action);

        if (action.equals(getPackageName() + ".NOTIFY_SESSION_BEGINNING")) {
            String projectId = intent.getStringExtra("projectId");
            int moduleId = intent.getIntExtra("moduleId", 0);
            // The reminder needs a positive module id and a projectId matching this device's
            // project; the rescheduling below runs even when this check fails.
            if (moduleId > 0 && DeviceUtils.getProjectId(this).equals(projectId)) {
                postReminder(moduleId);
            }
            new ScheduleManager(this).scheduleBookmarkedSessions();
        } else if (action.equals(getPackageName() + ".CREATE_SESSION_NOTIFICATIONS")) {
            new ScheduleManager(this).scheduleBookmarkedSessions();
        }
    }

    private void postReminder(int moduleId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, creating a channel whose id already exists does not add a
            // second channel, so this can run before every reminder.
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.session_reminders), NotificationManager.IMPORTANCE_DEFAULT));
        }

        String message = ScheduleManager.getSessionMessage(this, moduleId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_calendar)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);

        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            // FLAG_UPDATE_CURRENT refreshes an existing matching intent; FLAG_IMMUTABLE exists
            // from Android 6.0 and is required when targeting Android 12 or later.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Using moduleId as request code keeps each session's pending intent separate.
            builder.setContentIntent(PendingIntent.getActivity(this, moduleId, open, flags));
        }
        manager.notify(moduleId, builder.build());
    }
}
