package au.com.welvavan.evie.Models.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionFormatter;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import za.co.Pridwinprep.pridwinprep.SessionAlarmService;

public class ScheduleManager {

	private Context context;

	public ScheduleManager(Context contextIn) {
		AppLog.log("ScheduleManager.()");
		context = contextIn;
	}

	public static void refresh(Context context) {
		new ScheduleManager(context).scheduleBookmarkedSessions();
	}

	public void scheduleBookmarkedSessions() {

		AppLog.log("ScheduleManager.scheduleBookmarkedSessions");

		// create a list of sessions reminders
		ArrayList<Session> sessions = DataStore.getSessions(context, 22, 64);
		// Get all module id of bookmarked sessions
		HashSet<Integer> topBookmarks = BookmarkManager.getBookmarkedIds(context, 22); // get bookmarked modules
		// List of available module id in for sessions
		ArrayList<Integer> moduleIds = DataStore.getSessionIds(context, 22);



		AppConfig config = AppConfig.getInstance(context);

		// Check to see whether auto-session reminders are enabled
		if (!AppConfig.getInstance(context).isEnabled(13)) {
			return;
		}

		// Get notification offset for when the notification should fire
		long secondsOffset = (60 * 1000) * config.getInt(1, 1, 14);
		AppLog.log("OFFSET " + secondsOffset);
		String timeZoneId = config.getString(1, 1, 12);
		SimpleDateFormat timeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.ENGLISH);
		timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

		// create a list to hold all intended reminders for processing
		ArrayList<Integer> reminders = new ArrayList<>();

		// combine bookmarks and session list together so that all sessions are considered
		// add bookmarked modules to reminders
		for(Integer bm : topBookmarks){
			reminders.add(bm);
		}
		// if there's no bookmark for the session add it to reminders
		for(Session s : sessions){
			int moduleId =  s.getModuleId();
			if( !reminders.contains(moduleId) ){
				reminders.add(moduleId);
			}
		}

		// Initialise scheduled variables
		long scheduledTriggerTime = Long.MAX_VALUE;

		int scheduledModuleId = 0;
		long sessionStart;
		for(Integer moduleId : reminders ){
			if( moduleIds.contains(moduleId)  ){

				sessionStart = getSessionStart(context,  timeFormat, new Session(moduleId.intValue(), 22), secondsOffset );
				if(sessionStart > 0 && sessionStart < scheduledTriggerTime){
					scheduledTriggerTime = sessionStart;
					scheduledModuleId = moduleId.intValue();
				}
			}
		}

		// get selected session and schedule notification
		if(scheduledModuleId > 0) {
			Session selectedSession = new Session(scheduledModuleId, 22);
			this.scheduleSessionNotification(selectedSession, scheduledTriggerTime - secondsOffset + 5000);
		}else{
			// Cancel all schedule
			this.cancelSessionNotifications();
		}
	}

	public void scheduleSessionNotification(Session session, long triggerTime) {

		try {
			AppLog.log("ScheduleManager.scheduleSessionNotification");
			// Schedule the next notification
			Intent intent = new Intent(context.getPackageName() + ".NOTIFY_SESSION_BEGINNING", null, context, SessionAlarmService.class);
			intent.putExtra( "projectId", DeviceUtils.getProjectId(context));
			intent.putExtra( "moduleId", session.getModuleId());
			intent.putExtra( "templateId", session.getTemplateId());

			// Schedule the notification
			PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);


			AppLog.log("ScheduleManager.scheduleSessionNotification:complete");
		}catch(Exception ex) {
			AppLog.log("ScheduleManager.scheduleSessionNotification:exception - " + ex.getMessage());
		}

	}
	private void cancelSessionNotifications(){

		AppLog.log("ScheduleManager.cancelSessionNotifications");
		//We haven't found a positive notification so we should cancel any schedule
		Intent intent = new Intent(context.getPackageName() + ".NOTIFY_SESSION_BEGINNING", null, context, SessionAlarmService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);

	}

	private long getSessionStart(Context context, SimpleDateFormat sdf, Session session, long secondsOffset )
	{
		AppLog.log("ScheduleManager.getSessionStart");
		long start = -1;
		try{
			AppConfig c = AppConfig.getInstance(context);

			String sessionStartDate = c.getString(DataStore.getSessionKey(context, session), 2);
			if(TextUtils.isEmpty(sessionStartDate)) {
				return -1;
			}

			String sessionStartTime = c.getString(session, 100);
			{
				Date eventStart = sdf.parse( String.format(Locale.ENGLISH, "%s %s", sessionStartDate, sessionStartTime ));
				Date now = new Date();

				// only sessions starting at least the offset from now can still be notified
				if (  (eventStart.getTime() - now.getTime() ) >= secondsOffset) {
					return eventStart.getTime();
				}
			}
		}
		catch(Exception e){}

		return start;

	}
	public static String getSessionMessage(Context context, int sessionId){

		AppLog.log("ScheduleManager.getSessionMessage");

		String sessionTitle = AppConfig.getString( context, 22, sessionId, 1 );
		String msgFormat= AppConfig.getString( context, 7, 1, 63 );
		String startTime =  AppConfig.getString( context, 22, sessionId, 100  );
		String endTime =  AppConfig.getString( context, 22, sessionId, 101  );
		msgFormat = msgFormat.replace("{name}",sessionTitle);

		return String.format("%s%s%s",msgFormat, System.getProperty("line.separator"),  SessionFormatter.format(startTime, endTime));

	}

	/**
	 * Run to create session reminders in the queue
	 *
	 * @param context
	 */
	public static void runQueueNotifications(Context context){
		AppLog.log("ScheduleManager.runQueueNotifications");
		context.startService(new Intent(context.getPackageName() + ".CREATE_SESSION_NOTIFICATIONS", null, context, SessionAlarmService.class));
	}

}
