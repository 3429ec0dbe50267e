/*
 * Adds consent-gated analytics to the base activity. Firebase Analytics and the Flurry wrapper
 * stay off until two gates are open: the game's GDPR acceptance (startWithGDPRAccepted) and a
 * consent map (setFirebaseConsent or updateFirebaseConsentByGoogle). These may arrive in either
 * order, and tryStartFirebase is the one place that starts analytics. The advertising ID and the
 * Firebase app instance ID are fetched asynchronously into volatile fields that read "pending"
 * until resolved. All Firebase calls are queued on one single-thread executor, so consent,
 * enabling, user ID and events apply in submission order. The class also runs the in-app review
 * flow and reports its failures to native code on the game thread.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.GHL.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sandbox.Activity;
import com.sandbox.FirebasePNPlatformExtension;
import com.sandbox.GPSPlatformExtension;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class GPActivity extends GPBaseActivity {
	private static final String FIREBASE_TAG = "Firebase";
	private static final String AD_TAG = "Ad";
	private static final String ZERO_AD_ID = "00000000-0000-0000-0000-000000000000";

	/**
	 * One worker thread runs Firebase tasks one at a time in submission order. The initialization
	 * queued by tryStartFirebase therefore runs before any user ID, event or consent task queued
	 * after it, and the app instance ID completion listener also runs here.
	 */
	private static final ExecutorService FIREBASE_EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * A separate thread for the blocking advertising ID lookup, so it never waits behind or delays
	 * queued Firebase work.
	 */
	private static final ExecutorService SDK_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Created lazily by getFirebaseAnalytics; volatile so a reference published by one thread is
	 * seen by the others.
	 */
	private static volatile FirebaseAnalytics s_firebase_analytics;

	FlurryApi m_flurry_api;
	
	public abstract String get_Flurry_appKey();

	/**
	 * Holds "pending" until the lookup finishes, then the ID or null. tryResolveAdvertisingId only
	 * requests while the value is "pending", so a null result is not retried.
	 */
	private volatile String adv_id = "pending";
	/**
	 * Holds "pending" until resolved, then the ID or "". It is also set to "" whenever analytics
	 * storage is denied.
	 */
	private volatile String firebase_app_instance_id = "pending";

	/**
	 * Limits the skip warning in sendFirebaseEvent to the first event dropped before start.
	 */
	private boolean m_firebase_event_skip_logged;
	private boolean m_game_gdpr_accepted;
	/**
	 * Mirrors whether the latest consent map has ANALYTICS_STORAGE == GRANTED; it gates every app
	 * instance ID request.
	 */
	private volatile boolean m_analytics_storage_granted;
	/**
	 * Set only by tryStartFirebase and never cleared. Once it is true, user IDs, events and
	 * consent updates go straight to the Firebase executor.
	 */
	private volatile boolean m_firebase_started;
	private volatile boolean m_gaid_request_in_flight;
	private volatile boolean m_firebase_id_request_in_flight;
	/**
	 * The last ID given to registerFirebaseUser, kept so initialization can apply one that arrived
	 * before start.
	 */
	private volatile String m_pending_firebase_user_id;
	/**
	 * Null until the first consent map arrives, which is the second start gate. It always holds a
	 * private EnumMap copy.
	 */
	private Map<consent.ConsentType, consent.ConsentStatus> m_firebase_consent;

	static {
		Activity.registerPlatformExtension (new FirebasePNPlatformExtension ());
		Activity.registerPlatformExtension (new GPSPlatformExtension ());
		Activity.registerPlatformExtension (new IAPPlatformExtension ());
		Activity.registerPlatformExtension (new FacebookPlatformExtension ());
	}

	/**
	 * Queues task on FIREBASE_EXECUTOR and catches any exception inside the task, logging it with
	 * the action name instead of letting it leave the worker.
	 */
	private static void executeFirebaseTask (final String action, final Runnable task) {
		FIREBASE_EXECUTOR.execute (new Runnable () {
			@Override
			public void run () {
				try {
					task.run ();
				} catch (Exception e) {
					Log.e (FIREBASE_TAG, action + " failed: " + e.toString ());
				}
			}
		});
	}

	/**
	 * Double-checked locking. The first caller creates the instance inside the class lock, and the
	 * second read inside the lock stops two threads from both creating it. Later callers return
	 * the cached reference without locking.
	 */
	private static FirebaseAnalytics getFirebaseAnalytics (Context context) {
		FirebaseAnalytics analytics = s_firebase_analytics;

		if (analytics != null)
			return analytics;

		synchronized (GPActivity.class) {
			analytics = s_firebase_analytics;
			if (analytics == null) {
				analytics = FirebaseAnalytics.getInstance (context.getApplicationContext ());
				s_firebase_analytics = analytics;
			}
		}

		return analytics;
	}

	/**
	 * Looks up the advertising ID on SDK_EXECUTOR and stores the result in adv_id. Any of these
	 * yields null: an empty ID, an ID equal to ZERO_AD_ID, limit-ad-tracking enabled, or an
	 * exception.
	 */
	private void fetchAdIdAsync (final Context appContext) {
		// The lookup holds the activity only weakly. If the activity has been collected by the
		// time the lookup ends, the result is dropped.
		final WeakReference<GPActivity> activityRef = new WeakReference<GPActivity> (this);
    	SDK_EXECUTOR.execute (new Runnable () {
			@Override
			public void run () {
				String advertisingId = null;
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo (appContext);
					if (adInfo != null) {
						Log.i (AD_TAG, "info id=" + adInfo.getId () + ", isLimitAdTrackingEnabled=" + adInfo.isLimitAdTrackingEnabled ());
						String candidateId = adInfo.getId ();
						if (! TextUtils.isEmpty (candidateId) && !ZERO_AD_ID.equals (candidateId) && ! adInfo.isLimitAdTrackingEnabled ()) {
							advertisingId = candidateId;
						}
					}
				} catch (IOException e) {
					Log.e (AD_TAG, "getAdvertisingId failed: " + e.toString ());
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e (AD_TAG, "getAdvertisingId failed: " + e.toString ());
				} catch (GooglePlayServicesRepairableException e) {
					Log.e (AD_TAG, "getAdvertisingId failed: " + e.toString ());
				} catch (Exception e) {
					Log.e (AD_TAG, "getAdvertisingId failed: " + e.toString ());
				}

				Log.d (AD_TAG, advertisingId == null ? "AdId: null" : "AdId: " + advertisingId);

				final GPActivity activity = activityRef.get ();
				if (activity == null)
					return;

				// Written from the executor thread; both fields are volatile, so the UI thread
				// sees the update.
				activity.adv_id = advertisingId;
				activity.m_gaid_request_in_flight = false;
				Log.d (AD_TAG, "result " + (activity.adv_id == null ? "AdId: null" : "AdId: " + activity.adv_id));
			}
		});
	}

	/**
	 * Asks Firebase for the app instance ID, with the completion listener running on
	 * FIREBASE_EXECUTOR. Nothing happens while a request is in flight or analytics storage is not
	 * granted. Consent can be withdrawn while the request is pending, so the listener re-checks
	 * the live flag and stores "" in that case. A cancel, a failure, a null result or an exception
	 * also store "".
	 */
	private void requestFirebaseAppInstanceId (final Context context) {
		if (m_firebase_id_request_in_flight || !m_analytics_storage_granted)
			return;

		m_firebase_id_request_in_flight = true;
		Log.i (FIREBASE_TAG, "Requesting app instance ID, thread=" + Thread.currentThread ().getName ());
		final WeakReference<GPActivity> activityRef = new WeakReference<GPActivity> (this);

		try {
			getFirebaseAnalytics (context).getAppInstanceId ().addOnCompleteListener (FIREBASE_EXECUTOR, new OnCompleteListener<String> () {
				@Override
				public void onComplete (Task<String> task) {
					GPActivity activity = activityRef.get ();
					if (activity == null)
						return;
					activity.m_firebase_id_request_in_flight = false;
					if (!activity.m_analytics_storage_granted) {
						activity.firebase_app_instance_id = "";
						return;
					}
					try {
						if (task.isCanceled ()) {
							Log.w ("GetFirebaseIdTask", "was cancelled");
							activity.firebase_app_instance_id = "";
						} else if (task.isSuccessful ()) {
							String id = task.getResult ();
							activity.firebase_app_instance_id = (id == null ? "" : id);
						} else {
							Log.w ("GetFirebaseIdTask", "was failed");
							activity.firebase_app_instance_id = "";
						}
					} catch (Exception e) {
						Log.e (FIREBASE_TAG, "get app instance ID completion failed: " + e.toString ());
						activity.firebase_app_instance_id = "";
					}
					Log.i (FIREBASE_TAG, "App instance ID request completed, id_available=" + !TextUtils.isEmpty (activity.firebase_app_instance_id));
				}
			});
		} catch (Exception e) {
			// The request could not even be issued: clear the in-flight flag so a later consent
			// update can retry, and store "" so the value stops reading "pending".
			m_firebase_id_request_in_flight = false;
			firebase_app_instance_id = "";
			Log.e (FIREBASE_TAG, "get app instance ID request failed: " + e.toString ());
		}
	}

	/**
	 * Starts the advertising ID lookup as soon as game GDPR is accepted, whatever the consent map
	 * says. The "pending" check and the in-flight flag together allow one lookup per instance.
	 */
	private void tryResolveAdvertisingId () {
		if (m_game_gdpr_accepted && !m_gaid_request_in_flight && "pending".equals (adv_id)) {
			adv_id = "pending";
			m_gaid_request_in_flight = true;
			Log.i (FIREBASE_TAG, "Requesting GAID after game GDPR acceptance, independently from optional SDK consent");
			fetchAdIdAsync (getApplicationContext ());
		}
	}

	/**
	 * Starts analytics only when game GDPR is accepted and a consent map is present. Both gate
	 * setters call it, so whichever arrives second does the start, and m_firebase_started makes
	 * every later call a no-op.
	 */
	private void tryStartFirebase () {
		if (m_firebase_started)
			return;
		if (!m_game_gdpr_accepted) {
			Log.i (FIREBASE_TAG, "Analytics remains disabled until game GDPR is accepted");
			return;
		}
		if (m_firebase_consent == null) {
			Log.i (FIREBASE_TAG, "Analytics remains disabled until Didomi consent is available");
			return;
		}

		Log.i (FIREBASE_TAG, "Scheduling Analytics initialization after both consent gates");
		final Context appContext = getApplicationContext ();
		// Snapshot taken on the calling thread, so the queued initialization uses the consent as
		// it stood now, even if m_firebase_consent is replaced meanwhile.
		final Map<consent.ConsentType, consent.ConsentStatus> consentCopy = new EnumMap<consent.ConsentType, consent.ConsentStatus> (m_firebase_consent);
		final boolean analyticsStorageGranted = (consentCopy.get (consent.ConsentType.ANALYTICS_STORAGE) == consent.ConsentStatus.GRANTED);
		m_firebase_started = true;
		// Read after the flag is set, so an ID registered meanwhile is read here or queued.
		final String pendingFirebaseUserId = m_pending_firebase_user_id;

		executeFirebaseTask ("initialize analytics", new Runnable () {
			@Override
			public void run () {
				FirebaseAnalytics analytics = getFirebaseAnalytics (appContext);
				// Consent is set before collection is switched on, so collection starts under the
				// supplied consent.
				analytics.setConsent (consentCopy);
				Log.i (FIREBASE_TAG, "Consent applied before Analytics collection");
				analytics.setAnalyticsCollectionEnabled (true);
				Log.i (FIREBASE_TAG, "Analytics collection enabled, thread=" + Thread.currentThread ().getName ());
				// An ID registered after the flag was set also queues its own task, which runs
				// after this one on the same thread.
				if (!TextUtils.isEmpty (pendingFirebaseUserId))
					analytics.setUserId (pendingFirebaseUserId);
				// Uses the snapshot value; requestFirebaseAppInstanceId still re-checks the live
				// flag.
				if (analyticsStorageGranted)
					requestFirebaseAppInstanceId (appContext);
			}
		});

		// Flurry is started on the calling thread, reusing the wrapper built in onCreate.
		create_FlurryApi ().onActivityCreate (this);

		// No instance ID will be requested without storage consent, so the value becomes ""
		// instead of staying "pending".
		if (!m_analytics_storage_granted) {
			firebase_app_instance_id = "";
			Log.i (FIREBASE_TAG, "App instance ID request skipped without analytics storage consent");
		}
	}

	public FlurryApi create_FlurryApi () {
		if (m_flurry_api == null)
			m_flurry_api = new FlurryApi (get_Flurry_appKey ());
		return m_flurry_api;
	}

	/**
	 * Returns "pending", null or the advertising ID.
	 */
	public String getAdId () {
		return adv_id;
	}
	
	/**
	 * Returns "pending", "" or the app instance ID.
	 */
	public String getFirebaseAppInstanceId () {
		return firebase_app_instance_id;
	}
	
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
    }

	@Override
	public void onCreate (Bundle savedInstanceState) {
		// The native library is loaded and the Flurry wrapper is built before the base onCreate
		// runs; analytics itself is not started here.
		ensureLoadLibrary();

		m_flurry_api = new FlurryApi (get_Flurry_appKey ());

		Log.i (FIREBASE_TAG, "Analytics initialization deferred until GDPR consent, thread=" + Thread.currentThread ().getName ());

		super.onCreate (savedInstanceState);
	}

	@Override
    public void onDestroy () {
        super.onDestroy ();
    }

    @Override
    public void onPause () {
        super.onPause ();
    }

    @Override
    public void onResume () {
        super.onResume ();
    }

	@Override
	public void onStart () {
        super.onStart ();
    }

    @Override
    public void onStop () {
        super.onStop ();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged (hasFocus);
    }

	/**
	 * Before start, the ID is only cached, and tryStartFirebase applies it. After start, it is
	 * queued directly. The field is written before the flag is read, and tryStartFirebase reads
	 * the field after setting the flag, so an ID arriving during start is applied at least once.
	 */
	public void registerFirebaseUser (final String firebaseUserId) {
		m_pending_firebase_user_id = firebaseUserId;
		if (!m_firebase_started) {
			Log.i (FIREBASE_TAG, "User ID cached until Analytics initialization");
			return;
		}

		final Context appContext = getApplicationContext ();
		executeFirebaseTask ("set user id", new Runnable () {
			@Override
			public void run () {
				getFirebaseAnalytics (appContext).setUserId (firebaseUserId);
			}
		});
	}

	/**
	 * Events before start are dropped, not queued. After start, the JSON object's top-level
	 * String, Integer, Long, Boolean and Double values become Bundle entries, and any other value
	 * is left out. For example, {"level":3,"name":"a","tags":[1]} gives level=int 3 and name="a",
	 * and tags is omitted. Malformed JSON is logged and no event is sent.
	 */
	public void sendFirebaseEvent (final String firebaseEventName, final String firebaseJsonData) {
		if (!m_firebase_started) {
			if (!m_firebase_event_skip_logged) {
				m_firebase_event_skip_logged = true;
				Log.w (FIREBASE_TAG, "Firebase events are skipped until Analytics initialization");
			}
			return;
		}

		final Context appContext = getApplicationContext ();
		executeFirebaseTask ("log event", new Runnable () {
			@Override
			public void run () {
				try {
					JSONObject json = new JSONObject (firebaseJsonData);
					Bundle params = new Bundle ();
					final Iterator<String> iterator = json.keys ();

					while (iterator.hasNext ()) {
						final String key = iterator.next ();
						final Object value = json.get (key);

						if (value instanceof String)
							params.putString (key, (String) value);
						else if (value instanceof Integer)
							params.putInt (key, (Integer) value);
						else if (value instanceof Long)
							params.putLong (key, (Long) value);
						else if (value instanceof Boolean)
							params.putBoolean (key, (Boolean) value);
						else if (value instanceof Double)
							params.putDouble (key, (Double) value);
					}

					FirebaseAnalytics analytics = getFirebaseAnalytics (appContext);
					analytics.logEvent (firebaseEventName, params);
				} catch (Exception e) {
					Log.e ("fb", e.toString ());
				}
			}
		});
	}

	/**
	 * Accepts a consent map from any thread and ignores null. Copying into an EnumMap rejects an
	 * empty map that is not an EnumMap, because that constructor throws. The gate fields are then
	 * updated on the UI thread.
	 */
	public void setFirebaseConsent (final Map<consent.ConsentType, consent.ConsentStatus> consentMap) {
		if (consentMap == null)
			return;

		final Map<consent.ConsentType, consent.ConsentStatus> consentCopy;
		try {
			consentCopy = new EnumMap<consent.ConsentType, consent.ConsentStatus> (consentMap);
		} catch (Exception e) {
			Log.e (FIREBASE_TAG, "Invalid consent map: " + e.toString ());
			return;
		}

		runOnUiThread (new Runnable () {
			@Override
			public void run () {
				m_firebase_consent = consentCopy;
				// If ANALYTICS_STORAGE is missing, get returns null, which counts as not granted.
				final boolean analyticsStorageGranted = consentCopy.get (consent.ConsentType.ANALYTICS_STORAGE) == consent.ConsentStatus.GRANTED;
				m_analytics_storage_granted = analyticsStorageGranted;
				// Withdrawing storage consent clears any instance ID already stored.
				if (!m_analytics_storage_granted) {
					firebase_app_instance_id = "";
				}
				Log.i (FIREBASE_TAG, "Consent received, started=" + m_firebase_started + ", thread=" + Thread.currentThread ().getName ());
				// Retried here too; it still requires game GDPR acceptance and does not read the
				// consent contents.
				tryResolveAdvertisingId ();
				// Already started: only the new consent is queued, plus an instance ID request if
				// storage is now granted. Otherwise this map may open the second gate.
				if (m_firebase_started) {
					final Context appContext = getApplicationContext ();
					executeFirebaseTask ("update consent", new Runnable () {
						@Override
						public void run () {
							FirebaseAnalytics analytics = getFirebaseAnalytics (appContext);
							analytics.setConsent (consentCopy);
							Log.i (FIREBASE_TAG, "Updated consent applied to Analytics");
							if (analyticsStorageGranted)
								requestFirebaseAppInstanceId (appContext);
						}
					});
					return;
				}
				tryStartFirebase ();
			}
		});
	}

	@Override
	public boolean showAppReview (final long delegate) {
		Log.i ("review", "showAppRewiew");
		try {
			Context context = getApplicationContext ();
			// Falls back to the activity itself when no application context is available.
			if (context == null)
				context = this;
			final ReviewManager manager = ReviewManagerFactory.create (context);

			Task<ReviewInfo> request = manager.requestReviewFlow ();
			request.addOnCompleteListener (new OnCompleteListener<ReviewInfo> () {
				@Override
				public void onComplete (Task<ReviewInfo> task) {
					if (task.isSuccessful ()) {
						Log.i ("review", "requestReviewFlow success");
						// We got the ReviewInfo object
						final ReviewInfo reviewInfo = task.getResult ();
						// launchReviewFlow is given this activity and is called on the UI thread.
						GPActivity.this.runOnUiThread (new Runnable () {
							@Override
							public void run () {
								Task<Void> flow = manager.launchReviewFlow (GPActivity.this, reviewInfo);
								Log.i ("review", "reviewInfo: " + reviewInfo.toString ());
								flow.addOnCompleteListener (new OnCompleteListener<Void> () {
									@Override
									public void onComplete (Task<Void> flowTask) {
										if (flowTask.isSuccessful () ) {
											Log.i ("review", "launchReviewFlow complete success");
										}
										else {
											Log.i ("review", "launchReviewFlow complete failed");
											GPActivity.this.runOnGameThread (new Runnable () {
												@Override
												public void run () {
													onShowAppReviewFailed (delegate);
												}
											});
										}
									}
								});
							}
						});
					} else {
						Log.i ("review", "requestReviewFlow failed: " + task.getException ().toString ());
						GPActivity.this.runOnGameThread (new Runnable () {
							@Override
							public void run () {
								onShowAppReviewFailed (delegate);
							}
						});
					}
				}
			});

			return true;
		} catch (Exception e) {
			Log.e ("review", "showAppRewiew failed: " + e.toString ());
			return false;
		}
	}

	/**
	 * Native callback; delegate is passed back unchanged from showAppReview.
	 */
	private static native void onShowAppReviewFailed (long delegate);

	@Override
	public void startWithGDPRAccepted (boolean showGDPR) {
		Log.i ("activity", "GP startWithGDPRAccepted");
		super.startWithGDPRAccepted (showGDPR);
		m_game_gdpr_accepted = true;
		Log.i (FIREBASE_TAG, "Game GDPR accepted, fromDialog=" + showGDPR + ", thread=" + Thread.currentThread ().getName ());
		tryResolveAdvertisingId ();
		tryStartFirebase ();
	}

	/**
	 * Builds a complete consent map from two flags. analyticStorage sets ANALYTICS_STORAGE, and
	 * adStorage sets AD_STORAGE, AD_USER_DATA and AD_PERSONALIZATION. For example, (true, false)
	 * gives analytics GRANTED and all three ad types DENIED. The map is always an EnumMap, so the
	 * copy in setFirebaseConsent cannot fail.
	 */
	public void updateFirebaseConsentByGoogle (boolean adStorage, boolean analyticStorage) {
		Log.i (FIREBASE_TAG, "Consent status received: google=" + adStorage + ", analytics=" + analyticStorage);
		consent.ConsentStatus adStatus = adStorage ? consent.ConsentStatus.GRANTED : consent.ConsentStatus.DENIED;
		consent.ConsentStatus analyticStatus = analyticStorage ? consent.ConsentStatus.GRANTED : consent.ConsentStatus.DENIED;
		EnumMap<consent.ConsentType, consent.ConsentStatus> statuses = new EnumMap<consent.ConsentType, consent.ConsentStatus> (consent.ConsentType.class);
		statuses.put (consent.ConsentType.ANALYTICS_STORAGE, analyticStatus);
		statuses.put (consent.ConsentType.AD_STORAGE, adStatus);
		statuses.put (consent.ConsentType.AD_USER_DATA, adStatus);
		statuses.put (consent.ConsentType.AD_PERSONALIZATION, adStatus);

		setFirebaseConsent (statuses);
	}
}
