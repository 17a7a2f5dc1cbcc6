/*
 * Splash screen that prepares publication and push-notification data before opening
 * AppMainTabActivity. The base activity's registration callbacks choose the path. With a
 * registration ID, wsGetPublications downloads the publication list, stores its names and rebuilds
 * the per-publication notification settings. When those settings or the device ID changed, it
 * sends them with wsPostSetNotifications. The other callbacks only fetch and store the names. The
 * branches of these calls each end in initApp, which opens the main screen after a delay and
 * finishes this activity.
 */
package es.sw.quiosko20minutos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.grupo20minutos.quiosco.R;

import es.sw.common.gcm.ui.BaseGcmActivity;
import es.sw.quiosko20minutos.model.Publication;
import es.sw.quiosko20minutos.model.PublicationName;
import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.EasySharedPreferences;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VLog;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.GetPublicationListJSOR;
import es.sw.quiosko20minutos.ws.PostSetNotifications;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseGcmActivity {

	public static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Set in onGotRegistrationId and sent with the notification settings. The other registration
	 * callbacks never set it and never post settings.
	 */
	private String registrationId;

	/**
	 * Current publications keyed by code, filled from both lists. buildUserNotificationsHash
	 * compares its key set with the saved settings.
	 */
	private HashMap<String, Publication> publicationsHash = new HashMap<String, Publication>();
	private HashMap<String, UserNotification> userNotificationsHash = new HashMap<String, UserNotification>();
	
	/**
	 * Starts true and is cleared only when the saved settings already cover every current
	 * publication.
	 */
	private boolean hasChangedUserNotifications = true;
	/**
	 * Set from onGotRegistrationId. If either this flag or hasChangedUserNotifications is true,
	 * the settings are posted to the server.
	 */
	private boolean hasChangedDeviceId;

	private final Handler handler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		
		setContentView(R.layout.activity_splash);

	}
	
	

	/**
	 * The runnable is posted on the activity's handler so onDestroy can remove it. finish() takes
	 * the splash off the back stack, so Back does not return to it.
	 */
	private void initApp(int millis) {
		
		///////////////////////
		//// Send user to next activity
		//////////////////////
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(getApplicationContext(), AppMainTabActivity.class));
				finish();
			}
		}, millis);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A user who leaves the splash screen during the delay does not get the main screen.
		handler.removeCallbacksAndMessages(null);
	}
	
	
	//////////
	// WS'S
	/////////
	
	
	///////////////////
	/// Get Publications
	//////////////////
	
	private void wsGetPublications() {
		
		// When offline, the list is skipped and the main screen opens after a longer 2000 ms
		// delay.
		if (Util.hasConnAvaliable(getApplicationContext())) {
			GetPublicationListJSOR service = new GetPublicationListJSOR(new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, response.toString());
					///////////////////////
					// Parse publications
					///////////////////////
					if (JSONParser.isSuccess(response)) {
						Gson gson = new Gson();
						Type listPub = new TypeToken<List<Publication>>(){}.getType();
						
						List<Publication> dailyPublications = new ArrayList<Publication>();
						List<Publication> nonDailyPublications = new ArrayList<Publication>();
						
						JSONArray dailyPublicationsJSONArray = JSONParser.getJSONArray(response, "dailyPublications");
						JSONArray nonDailyPublicationsJSONArray = JSONParser.getJSONArray(response, "nonDailyPublications");
						
						if (dailyPublicationsJSONArray!=null) {
							dailyPublications = gson.fromJson(dailyPublicationsJSONArray.toString(), listPub);
						}
						if (nonDailyPublicationsJSONArray!=null) {
							nonDailyPublications = gson.fromJson(nonDailyPublicationsJSONArray.toString(), listPub);
						}
						
						// build publicationsHash
						for (Publication publication : dailyPublications) {
							// If a code appears in both lists, the non-daily entry is kept because
							// it is put last.
							publicationsHash.put(publication.getCode(), publication);
						}
						
						for (Publication publication : nonDailyPublications) {
							publicationsHash.put(publication.getCode(), publication);
						}
						
						// store publication names
						storePublicationNames(parsePublicationNames(dailyPublications, nonDailyPublications));
						
						// build userNotificationsHash
						buildUserNotificationsHash();
						
						// The server is updated only when the settings or the device ID changed.
						// Otherwise the app goes straight on after 1000 ms.
						if (hasChangedUserNotifications || hasChangedDeviceId) {
							wsPostSetNotifications();
						}else {
							initApp(1000);	
						}
					}else {
						// A reply without success status, like a network error below, skips all
						// storing and just opens the main screen.
						initApp(1000);	
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					initApp(1000);
				}
			});
			VolleySingleton.getInstance().getRequestQueue().add(service);
		}else {
			initApp(2000);
		}
		
	}

	
	///////////////////
	/// set Notifications
	//////////////////
	
	private void buildUserNotificationsHash() {
		HashMap<String, UserNotification> lastNotifList = EasySharedPreferences.getLastNotificationList(getApplicationContext());
		
		// The data counts as unchanged when every current code is already in the saved map. For
		// saved {A,B,C} and current {A,B}, nothing is left after removal, so the saved map is
		// reused and nothing is posted.
		if (isOldUserPublicationsNotifEqualsToActual(lastNotifList.keySet(), publicationsHash.keySet())) {// Data is the same, so we dont need change it
			userNotificationsHash = lastNotifList;
			hasChangedUserNotifications = false;
		}else { // Data is different, so we need update notifications on server
			List<Publication> publications = new ArrayList<Publication>();
			publications.addAll(publicationsHash.values());
			
			for (Publication p : publications) {
				UserNotification n = new UserNotification();
				n.setPublicationCode(p.getCode());
				n.setPublicationName(p.getName());
				
				// A publication seen before keeps its saved subscribed flag, while a new one
				// starts subscribed.
				UserNotification oldUserNotif = lastNotifList.get(p.getCode());
				if (oldUserNotif!=null) {
					n.setSubscribed(oldUserNotif.isSubscribed());
				}else {
					n.setSubscribed(true); // the default for new publications is true
				}
				
				userNotificationsHash.put(n.getPublicationCode(), n);
			}
		}
		
	}
	
	private boolean isOldUserPublicationsNotifEqualsToActual(Set<String> oldCodes, Set<String> actualCodes) {
		// Copies the current codes before removeAll, so publicationsHash's own key set is not
		// modified. The result is true when no current code is missing from the old set.
		Set<String> actual = new HashSet<String>(actualCodes);
		actual.removeAll(new HashSet<String>(oldCodes));
		return actual.size()==0;
	}
		
	
	private void wsPostSetNotifications() {
		
		if (Util.hasConnAvaliable(getApplicationContext())) {
			PostSetNotifications service = new PostSetNotifications(
					registrationId, new ArrayList<UserNotification>(userNotificationsHash.values()), 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							JSONObject response = null;
							try {
								response = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Settings are saved locally only after a success reply. The main
							// screen opens in either case.
							if (JSONParser.isSuccess(response)) {
								saveUserNotificationsOnPreferences();
							}
							initApp(1000);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VLog.e(TAG, error);
							initApp(1000);
						}
					});
			VolleySingleton.getInstance().getRequestQueue().add(service);
		}else {
			initApp(1000);
		}
		
	}
	
	
	private void saveUserNotificationsOnPreferences() {
		EasySharedPreferences.saveLastNotificationsList(getApplicationContext(),
				new ArrayList<UserNotification>(userNotificationsHash.values()));
	}

	@Override
	protected void onGooglePlayServicesNotAvailable() {
		// Without Google Play services the names are still fetched when online, and the main
		// screen waits 5000 ms after the reply.
		wsGetPublicationsForStoreInDDBB(5000);
	}

	
	@Override
	protected void onGotRegistrationId(String registrationId, boolean hasChanged) {
		this.registrationId = registrationId;
		this.hasChangedDeviceId = hasChanged;
		
		// Only this registration path goes on to sync notification settings.
		wsGetPublications();
	}

	@Override
	protected void onRegisterError() {
		wsGetPublicationsForStoreInDDBB(1000);
	}

	@Override
	protected void onAlreadyRegistered() {
		wsGetPublicationsForStoreInDDBB(1000);
	}

	private List<PublicationName> parsePublicationNames(List<Publication> dailyPubl, List<Publication> nonDailyPubl) {
		List<PublicationName> names = new ArrayList<PublicationName>();
		
		// The list starts with an entry titled by text_all with an empty code, followed by the
		// daily and then the non-daily publications in the order received.
		PublicationName forAll = new PublicationName();
		forAll.setName(getString(R.string.text_all));
		forAll.setCode("");
		names.add(forAll);
		
		for (Publication p : dailyPubl) {
			names.add(new PublicationName(p));
		}
		
		for (Publication p : nonDailyPubl) {
			names.add(new PublicationName(p));
		}
		
		return names;
	}
	
	private void storePublicationNames(List<PublicationName> publicationNames) {
		// Deletes every stored name before saving, so the store holds only the latest list and
		// keeps no names of publications that were dropped.
		PublicationName.deleteAll(getApplicationContext(), PublicationName.class);
		PublicationName.saveAll(getApplicationContext(), publicationNames);
	}
	
	
	/**
	 * Does the same fetch and parse as wsGetPublications but only stores the names: no hash, no
	 * notification settings and no post. millis sets the delay after a reply.
	 */
	private void wsGetPublicationsForStoreInDDBB(final int millis) {
		
		if (Util.hasConnAvaliable(getApplicationContext())) {
			GetPublicationListJSOR service = new GetPublicationListJSOR(new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					///////////////////////
					// Parse publications
					///////////////////////
					if (JSONParser.isSuccess(response)) {
						Gson gson = new Gson();
						Type listPub = new TypeToken<List<Publication>>(){}.getType();
						
						List<Publication> dailyPublications = new ArrayList<Publication>();
						List<Publication> nonDailyPublications = new ArrayList<Publication>();
						
						JSONArray dailyPublicationsJSONArray = JSONParser.getJSONArray(response, "dailyPublications");
						JSONArray nonDailyPublicationsJSONArray = JSONParser.getJSONArray(response, "nonDailyPublications");
						
						if (dailyPublicationsJSONArray!=null) {
							dailyPublications = gson.fromJson(dailyPublicationsJSONArray.toString(), listPub);
						}
						if (nonDailyPublicationsJSONArray!=null) {
							nonDailyPublications = gson.fromJson(nonDailyPublicationsJSONArray.toString(), listPub);
						}
						
						// store publication names
						storePublicationNames(parsePublicationNames(dailyPublications, nonDailyPublications));
					}
					// Runs after both a success and a failure status, so the main screen opens
					// either way.
					initApp(millis);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					initApp(millis);
				}
			});
			VolleySingleton.getInstance().getRequestQueue().add(service);
		}else {
			initApp(2000);
		}
		
	}
	
	
	
	//////////////////////////////
	/// BaseGcmActivity callbacks
	//////////////////////////////

	
	@Override
	protected void beforeSetupGCM() {
	}


}
