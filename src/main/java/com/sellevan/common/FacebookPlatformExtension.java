/*
 * Bridges commands from the sandbox PlatformExtension to the Facebook SDK: process() sends each
 * command string to login, logout, player and friend queries, invites, link sharing, deferred app
 * links or ad-impression events. onActivityCreated initializes the SDK if needed, builds a
 * CallbackManager and registers the login callback on it. onActivityResult forwards activity
 * results to that manager, and dispose clears it when the activity is destroyed. The invite and
 * share dialogs are built lazily on first use and bound to the current manager. Outcomes that
 * arrive later are pushed back through nativeResponse under the FBLogin, FBGetFriends and
 * FBFetchAppLink keys, while process itself returns an immediate string such as pending.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.GHL.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLoggerImpl;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sandbox.Activity;
import com.sandbox.PlatformExtension;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatformExtension extends PlatformExtension {
	/**
	 * Built in onActivityCreated and nulled by dispose. While it is null, onActivityResult returns
	 * false, and a dialog built at that time registers its callback on null.
	 */
	private CallbackManager m_callbackManager = null;
	/**
	 * Set only while a successful login waits for Profile.getCurrentProfile() to become non-null.
	 * It is cleared when that change arrives, on the next login success, or in dispose.
	 */
	private ProfileTracker m_profileTracker = null;
	/**
	 * Activity from the last onActivityCreated; the login flow, both dialogs and the app-link
	 * fetch run against it.
	 */
	private Activity m_activity;
	/**
	 * Built on the first inviteFriends or shareLink call and reset by onActivityCreated, so a new
	 * activity gets dialogs bound to its own manager.
	 */
	private GameRequestDialog requestDialog = null;
	ShareDialog shareDialog = null;
	private static final String TAG = "FBApi";
	private static final int SDK_REQUEST_CODE_OFFSETS = 0xface;

	/**
	 * These helpers tag a result string with the command it answers and pass it to nativeResponse.
	 * They carry outcomes that arrive after process has already returned pending.
	 */
	private static void onLoginResult(String result) {
		nativeResponse("FBLogin", result);
	}

	private static void onGetFriendsResult(String result) {
		nativeResponse("FBGetFriends", result);
	}

	private static void onFetchAppLinkResult(String result) {
		nativeResponse("FBFetchAppLink", result);
	}

	/**
	 * Makes dispose run its body once per activity; onActivityCreated sets it back to false.
	 */
	private boolean m_disposed = false;

	/**
	 * Stops any waiting profile tracker and drops the manager, so later activity results return
	 * false until the next onActivityCreated. The dialogs stay as they are and are replaced on the
	 * next create.
	 */
	public void dispose() {
		if (m_disposed) {
			return;
		}
		m_disposed = true;
		if (m_profileTracker != null) {
			m_profileTracker.stopTracking();
			m_profileTracker = null;
		}
		m_callbackManager = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		m_activity = activity;
		// Cleared first so that if setup below throws before a new manager is built,
		// onActivityResult sees null and returns false. The dialogs were bound to the previous
		// activity and manager, so they are built again; the next destroy disposes again.
		m_callbackManager = null;
		requestDialog = null;
		shareDialog = null;
		m_disposed = false;

		try {
			Log.i(TAG, "Create facebook");

			// initialize the SDK manually if it is not initialized yet
			if (!FacebookSdk.isInitialized()) {
				Context applicationContext = activity.getApplicationContext();
				FacebookSdk.sdkInitialize(applicationContext);
			}

			// A fresh manager for each activity. Login, invite and share results all reach their
			// callbacks through it via onActivityResult.
			m_callbackManager = new CallbackManagerImpl();

			LoginManager loginManager = LoginManager.getInstance();
			FacebookCallback<LoginResult> loginCallback =
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult result) {
							Log.d(TAG, "CB::onSuccess");
							// A tracker left over from an earlier success is stopped first, so at
							// most one tracker can report success.
							if (m_profileTracker != null) {
								m_profileTracker.stopTracking();
								m_profileTracker = null;
							}

							Profile profile = Profile.getCurrentProfile();
							// Example: the token is ready but the profile is still being fetched.
							// The native side gets pending now, then success once
							// onCurrentProfileChanged fires.
							if (profile == null) {
								// profile is not updated yet;
								onLoginResult("pending");

								m_profileTracker = new ProfileTracker() {
									@Override
									public void onCurrentProfileChanged(
											Profile oldProfile,
											Profile currentProfile) {
										// The tracker stops itself after the first change, so each
										// pending login reports success only once.
										m_profileTracker.stopTracking();
										m_profileTracker = null;
										onLoginResult("success");
									}
								};
							} else {
								onLoginResult("success");
							}
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "CB::onCancel");
							onLoginResult("cancel");
						}

						@Override
						public void onError(FacebookException exception) {
							Log.e(TAG, "CB::onError");
							onLoginResult("failed");
						}
					};
			// register the login callback under the login request code
			// The entry lives in this activity's manager only. Each onActivityCreated builds a
			// fresh manager and registers again.
			loginManager.registerCallback(m_callbackManager, loginCallback);
		} catch (java.lang.Exception e) {
			// A failure here leaves the manager unset or without the login callback. The activity
			// keeps running, but login results are not delivered.
			Log.e(TAG, "construct error: " + e.toString());
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		dispose();
	}

	@Override
	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
		if (m_callbackManager != null) {
			return m_callbackManager.onActivityResult(requestCode, resultCode,
					data);
		} else {
			Log.e(TAG, "callbackManager not inited");
			return false;
		}
	}

	// process PlatformExtension commands
	@Override
	public String process(Activity activity, String command, String params) {
		// Unknown commands return null. Pending means the real answer comes later through
		// nativeResponse. For FBInviteFriends and FBShareURL, success is returned once the method
		// runs, and the dialog's outcome is only logged.
		if (command.equals("FBLogin")) {
			Log.i(TAG, "FBLogin: " + (params != null ? params : "nil"));
			return processLogIn(params);
		} else if (command.equals("FBLogout")) {
			logOut();
			return "success";
		} else if (command.equals("FBGetPlayer")) {
			return getPlayer();
		} else if (command.equals("FBGetFriends")) {
			return getFriends();
		} else if (command.equals("FBInviteFriends")) {
			inviteFriends(params);
			return "success";
		} else if (command.equals("FBShareURL")) {
			shareLink(params);
			return "success";
		} else if (command.equals("FBFetchAppLink")) {
			fetchAppLink();
			return "pending";
		} else if (command.equals("FBTrackAdImpression")) {
			trackAdImpression(activity, params);
			return "success";
		} else {
			return null;
		}
	}

	/**
	 * Params is either JSON starting with '{' holding type and permissions, or the type itself,
	 * which gets the default permissions. Example: {"type":"force_ui","permissions":["email"]}
	 * gives type force_ui and permissions [email]. Plain force_ui gives public_profile and
	 * user_friends. Malformed JSON returns failed before logIn runs.
	 */
	private String processLogIn(String params) {
		Log.i(TAG, "processLogIn: " + (params != null ? params : "nil"));
		String type = params;

		// JSON with no permissions, or with an empty array, keeps this empty array, so the login
		// flow asks for no read permissions.
		String[] permissions = {};
		// indexOf == 0 means the first character is '{'. Leading whitespace sends params down the
		// plain-type branch.
		if (params != null && params.indexOf("{") == 0) {
			Log.i(TAG, "processLogIn use json");
			try {
				JSONObject json = new JSONObject(params);
				// When type is missing, logIn answers failed unless a token already exists.
				type = json.optString("type");
				JSONArray json_permissions = json.optJSONArray("permissions");

				if (json_permissions != null && json_permissions.length() > 0) {
					int len = json_permissions.length();
					permissions = new String[len];

					for (int i = 0; i < len; ++i) {
						permissions[i] = json_permissions.optString(i);
					}
				}
			} catch (org.json.JSONException e) {
				Log.e(TAG, "process FBLogin failed: " + e.toString());
				return "failed";
			}
		} else {
			Log.i(TAG, "processLogIn default");
			permissions = new String[] { "public_profile", "user_friends" };
		}
		return logIn(type, permissions);
	}

	/**
	 * Returns "success" without UI when AccessToken.getCurrentAccessToken() is non-null. Otherwise
	 * only type "force_ui" opens the login flow and returns "pending"; its result comes later
	 * through FBLogin. Any other type, or an exception, gives "failed".
	 */
	public String logIn(String params, String[] permissions) {
		try {
			if (AccessToken.getCurrentAccessToken() != null) {
				Log.i(TAG, "logIn success");
				return "success";
			}
			if ("force_ui".equals(params)) {
				Log.i(TAG, "logIn start");
				// The outcome comes back through the login callback registered in
				// onActivityCreated, via onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(m_activity,
						Arrays.asList(permissions));
				return "pending";
			}
		} catch (java.lang.Exception e) {
			Log.e(TAG, "logIn error: " + e.toString());
		}
		Log.i(TAG, "logIn failed " + params);
		return "failed";
	}

	public void logOut() {
		try {
			LoginManager.getInstance().logOut();
		} catch (java.lang.Exception e) {
			Log.e(TAG, "logOut error: " + e.toString());
		}
	}

	/**
	 * Returns {"id","name","avatar"} as JSON. Returns "failed" when
	 * AccessToken.getCurrentAccessToken() is null or no profile is loaded yet, as right after a
	 * login that answered "pending".
	 */
	public String getPlayer() {
		if (AccessToken.getCurrentAccessToken() != null) {
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				try {
					JSONObject player = new JSONObject();

					player.put("id", profile.getId());
					player.put("name", profile.getName());
					player.put("avatar", profile.getPictureUri().toString());

					return player.toString();
				} catch (org.json.JSONException e) {
					return "failed";
				}
			}
		}
		return "failed";
	}

	/**
	 * Returns failed at once without a token; otherwise it starts an async Graph request for
	 * /me/friends and returns pending. The callback maps each entry to {id, name, avatar}. Entries
	 * missing id or name are skipped, and avatar is added only when picture.data.url exists. The
	 * resulting array, possibly empty, is sent as FBGetFriends. A Graph error or a missing data
	 * array sends failed instead.
	 */
	public String getFriends() {
		if (AccessToken.getCurrentAccessToken() == null) {
			Log.d("FB", "getFriends failed");
			return "failed";
		} else {
			Log.d("FB", "getFriends start");
		}

		try {
			Bundle parameters = new Bundle();
			// The nested picture field is what gives setAvatar its picture.data.url path.
			parameters.putString("fields", "id, name, picture.width(128).height(128)");

			// Creates a new Request configured to retrieve a user's friend list
			new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/me/friends",
					parameters,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							// Handle the result
							if (response.getError() != null) {
								onGetFriendsResult("failed");
								return;
							}
							try {
								JSONObject data = response.getJSONObject();
								JSONArray friends = new JSONArray();

								JSONArray array = data.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									try {
										JSONObject item = new JSONObject();
										item.put("id", array.getJSONObject(i).getString("id"));
										item.put("name", array.getJSONObject(i).getString("name"));
										setAvatar(item, array.getJSONObject(i));
										friends.put(item);
									} catch (JSONException e) {
									}
								}

								Log.d("FB", "getFriends result: " + friends.toString());
								onGetFriendsResult(friends.toString());
							} catch (JSONException e) {
								onGetFriendsResult("failed");
							}
						}
					}).executeAsync();
			return "pending";
		} catch (java.lang.Exception e) {
			Log.e(TAG, "getFriends error: " + e.toString());
			return "failed";
		}
	}

	/**
	 * params must be JSON with message and title. A missing key or bad JSON is logged, and no
	 * dialog is shown. The request is limited to app non-users. The dialog's callback only logs,
	 * so the native side never receives the outcome.
	 */
	public void inviteFriends(String params) {
		try {
			Log.i(TAG, "inviteFriends");
			JSONObject json = new JSONObject(params);

			// Built once per activity. Its callback registers on the manager current at that
			// moment, and onActivityCreated replaces the manager and the dialog together.
			if (requestDialog == null) {
				Log.i(TAG, "create requestDialog");
				requestDialog = new GameRequestDialog(m_activity);
				requestDialog.registerCallback(m_callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {
							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								Log.i(TAG, "invite success: " + result.getRequestId());
							}

							@Override
							public void onCancel() {
								Log.i(TAG, "invite cancel");
							}

							@Override
							public void onError(FacebookException exception) {
								Log.e(TAG, "invite error: " + exception.toString());
							}
						});
			}

			GameRequestContent.Builder requestBuilder = new GameRequestContent.Builder();
			requestBuilder.setMessage(json.getString("message"));
			requestBuilder.setTitle(json.getString("title"));
			requestBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

			GameRequestContent content = requestBuilder.build();

			requestDialog.show(content);
		} catch (java.lang.Exception e) {
			Log.e(TAG, "inviteFriends failed: " + e.toString());
		}
	}

	/**
	 * url is parsed as given into the shared link. The dialog is built and registered the same way
	 * as in inviteFriends, and its result is only logged.
	 */
	public void shareLink(String url) {
		try {
			if (shareDialog == null) {
				Log.i(TAG, "create shareDialog");
				shareDialog = new ShareDialog(m_activity);
				shareDialog.registerCallback(m_callbackManager,
						new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								Log.i(TAG, "share success: " + result);
							}

							@Override
							public void onCancel() {
								Log.i(TAG, "share cancel");
							}

							@Override
							public void onError(FacebookException exception) {
								Log.e(TAG, "share error: " + exception.toString());
							}
						});
			}

			ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();

			linkBuilder.setContentUrl(Uri.parse(url));

			ShareLinkContent shareContent = linkBuilder.build();
			shareDialog.show(shareContent);

		} catch (java.lang.Exception e) {
			Log.e(TAG, "shareLink failed: " + e.toString());
		}
	}

	public void fetchAppLink() {
		Log.i(TAG, "fetchAppLink");
		try {
			AppLinkData.CompletionHandler callback = new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(
						AppLinkData data) {
					// The native side is answered only when a target URI is found; without one, no
					// FBFetchAppLink response is sent.
					if (data != null && data.getTargetUri() != null) {
						Log.i(TAG, "onDeferredAppLinkDataFetched: " + data.toString());
						onFetchAppLinkResult(data.getTargetUri().toString());
					}
				}
			};
			// fetch the deferred app link on the SDK executor
			AppLinkData.fetchDeferredAppLinkData(m_activity, callback);
		} catch (Exception ex) {
			Log.e(TAG, "fetchAppLink failed: " + ex.toString());
		}
	}

	/**
	 * data must be JSON with type, currency and a numeric value; mediation and ad_source are
	 * optional and added only when non-empty. Example:
	 * {"type":"banner","currency":"USD","value":0.01} logs AdImpression with value 0.01 and params
	 * ad_type=banner and fb_currency=USD. A missing required key throws before logEvent, so
	 * nothing is logged.
	 */
	public void trackAdImpression(Activity activity, String data) {
		try {
			Log.i(TAG, "trackAdImpression");
			JSONObject json = new JSONObject(data);

			AppEventsLoggerImpl logger =
				new AppEventsLoggerImpl(activity, null, null);
			Bundle bundle = new Bundle();

			bundle.putString("ad_type", json.getString("type"));
			bundle.putString("fb_currency", json.getString("currency"));
			String mediation = json.optString("mediation");
			if (!mediation.isEmpty()) {
				bundle.putString("mediation", mediation);
			}
			String source = json.optString("ad_source");
			if (!source.isEmpty()) {
				bundle.putString("ad_source", source);
			}
			logger.logEvent("AdImpression", json.getDouble("value"), bundle);
		} catch (java.lang.Exception e) {
			Log.e(TAG, "trackAdImpression failed: " + e.toString());
		}
	}

	/**
	 * Copies picture.data.url into avatar. If any level is missing, the entry simply has no avatar
	 * key and is still added.
	 */
	private void setAvatar(JSONObject json, JSONObject array) {
		try {
			json.put("avatar", array.getJSONObject("picture").getJSONObject("data").getString("url"));
		} catch (JSONException e) {
		}
	}
}
