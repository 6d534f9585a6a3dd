/*
 * Runs the app's start-up sync on a background thread and passes the resulting status code to
 * onResult on the main thread. runInit resets local data when the build number changed or no data
 * version exists. It then posts the device, project, profile and version details to the sync
 * endpoint and applies the returned SQL commands, build type and profile. For codes 418, 405 and
 * 406 it also keeps a redirect value. That value is held in redirectTarget between the background
 * step and handleResult.
 */
package au.com.welvavan.evie.Models.init;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DataSync;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.ErrorReporter;
import au.com.welvavan.evie.Models.storage.ProfileStore;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class InitTask extends AsyncTask<Void, Void, Integer> {
	
	private Context context;
	private String redirectTarget;
	
	public InitTask(Context context_in) {
		context = context_in;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return runInit(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}
	
	protected Integer runInit(Void... voids) {
		// Stays 500 if an exception is thrown, if the reply has no "response", or if no data
		// version exists even after a reset.
		int response = 500;
		
		try{
			int[] versions = DataSync.getVersions(context);
			
			ConnectivityHelper connectivityHelper = new ConnectivityHelper();
			connectivityHelper.checkProject(context, DeviceUtils.getProjectId(context));
			
			// Storing the current build after the reset means later runs skip the reset until
			// sourceVersion changes again.
			if(DeviceUtils.getInt(context, "KEY_LATEST_BUILD") != context.getResources().getInteger(R.integer.sourceVersion) || versions[0] == -1) {
				//we could be moving back to this build or the version has moved forward so reset the data
				DeviceUtils.resetData(context);
				// The reset changes the stored versions, so the array read earlier is stale.
				versions = DataSync.getVersions(context); // get versions again
				DeviceUtils.putInt(context, "KEY_LATEST_BUILD", context.getResources().getInteger(R.integer.sourceVersion));
			}
			
			if(versions[0] != -1) {
				JSONObject props = new JSONObject();
	
				AppConfig config = AppConfig.getInstance(context);
				props.put("buildId", context.getString(R.string.buildId));
				props.put("deviceId", DeviceUtils.getDeviceId(context));
				props.put("projectId", config.projectId);
				props.put("profileId", config.profileId);
				props.put("dataVersion", versions[0]);
				props.put("language", connectivityHelper.language);
				props.put("languageVersion", versions[2]);
				props.put("platform", DeviceUtils.getPlatform(context));
				props.put("buildVersion", context.getResources().getInteger(R.integer.sourceVersion));
				
				// Sent only with a valid profile id; a profile with no stored lastUpdated value
				// sends the 2000-01-01 default.
				if(DeviceUtils.isValidId(config.profileId)) {
					props.put("profileLastUpdated", config.getString("lastUpdated", "2000-01-01 00:00:00"));
				}
				
				JSONObject responseObject = DeviceUtils.postJson(props, ApiEndpoints.getSyncUrl());
				
				if(responseObject != null) {
					if(responseObject.has("elements")) {
						int elements = responseObject.getInt("elements");
						DeviceUtils.putInt(context, "KEY_PROJECT_ELEMENTS_" + config.projectId, elements);
					}
					
					response = responseObject.getInt("response");
					if(response == 200) {
						JSONArray jsonArray = responseObject.getJSONArray("sqlCommands");
						DataSync.applySqlCommands(context, jsonArray);
						
						if(responseObject.has("buildType")) {
							int buildDefinition = responseObject.getInt("buildType");
							// Server type 0 is stored as 1, and types 1 or 2 as 2; any other value
							// leaves the stored build type unchanged.
							if(buildDefinition == 0) {
								DeviceUtils.putInt(context, "KEY_BUILD_TYPE", 1);
								
							} else if(buildDefinition == 1 || buildDefinition == 2) {
								DeviceUtils.putInt(context, "KEY_BUILD_TYPE", 2);
								
							}
						}
						
						if(responseObject.has("profileObject")) {
							if(!responseObject.isNull("profileObject") && DeviceUtils.isValidId(config.profileId)) {
								// A failed profile save is only logged, so it does not change the
								// 200 result.
								try{
									String profileJson = responseObject.getJSONObject("profileObject").toString();
									if(!TextUtils.isEmpty(profileJson)) {
										ProfileStore.saveProfile(context, config.profileId, profileJson);
									}
								}catch(Exception cpe) {
									Log.e("EVENTAPP", "Profile not saved", cpe);
								}
							}
						}
					}else if(response == 418) {
						// 418 carries a store link and 405/406 a new project id, both passed on
						// through the same redirectTarget field.
						redirectTarget = responseObject.getString("storeLink");
					}else if(response == 405 || response == 406) {
						redirectTarget = responseObject.getString("newProjectId");
					}
					
					if(responseObject.has("invalidProfile")) {
						boolean isValid = connectivityHelper.checkProject(context, config.projectId);
						if(isValid) {
							connectivityHelper.languageOverride = "";
							connectivityHelper.clear(context);
						}
					}
					// Cleared after any non-null reply, whatever its response code.
					DeviceUtils.setBoolean(context, "KEY_UPDATES_AVAILABLE", false);
				}else{
					// With no reply but local data at version 1 or more, 201 is returned; at
					// version 0 the result stays 500.
					if(versions[0] > 0) {
						response = 201;
					}
				}
			}
			
		}catch(Exception ex) {
			Log.i("EVENTAPP", "initApp: " + ex.getMessage());
			ErrorReporter.report(context);
		}
		
		return response;
	}
	
	protected void handleResult(Integer result) {
		// redirectTarget is null unless a 418, 405 or 406 reply set it.
		onResult(result, redirectTarget);
	}
	
	public abstract void onResult(int result, String redirectTarget);

}
