/*
 * Shows a URL in a full-screen WebView and returns a result to the activity that started it. start
 * passes a JSON string with url and optional redirect_urls_to_exit and allowed_app_url_schemes
 * lists; onCreate reads them, builds a FrameLayout holding the WebView under a centred
 * ProgressBar, and loads the URL. Each navigation goes through processUrl, which may end the
 * activity with the URL as result data, hand the URL to another app, swallow it, or let the
 * WebView load it. Back and the close or home menu items end it with "close".
 */
package com.sellevan.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
	private static final String TAG = "WebViewActivity";
	private WebView webView;
	private ProgressBar loaderView;
	/**
	 * Substrings matched against each navigation URL; a match ends the activity with that URL as
	 * result data. Both lists are filled once in onCreate and cleared in exit.
	 */
	ArrayList<String> redirectUrlsToExit = new ArrayList<String>();
	/**
	 * When non-empty, only schemes listed here are opened in other apps, and every other URL, http
	 * included, loads in the WebView.
	 */
	ArrayList<String> allowedAppUrlSchemes = new ArrayList<String>();

	/**
	 * The caller receives the result in onActivityResult under requestCode, with the "data" extra
	 * set by exit.
	 */
	public static void start(@NonNull Activity activity, @NonNull String jsonStr, int requestCode) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("data", jsonStr);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
	}

	private void showLoader() {
		loaderView.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the bar's space in the layout; the check makes repeat calls from later page
	 * loads no-ops.
	 */
	public void hideLoader() {
		if (loaderView.getVisibility() == View.VISIBLE) {
			loaderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every exit returns RESULT_OK; data is "close" for back or menu, or the matched URL from
	 * processUrl.
	 */
	public void exit(String data) {
		redirectUrlsToExit.clear();
		allowedAppUrlSchemes.clear();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("data", data);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home, which
		// exits with "close".
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		try {
			Intent intent = getIntent();
			String jsonStr = intent.getStringExtra("data");
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optString returns "" for a missing key, so a missing or empty url finishes with no
			// result set, which the caller sees as RESULT_CANCELED.
			String jsonUrl = jsonObject.optString("url");
			if (jsonUrl.isEmpty()) {
				Log.d(TAG, "url cannot be null or empty");
				finish();
				return;
			}
			// Elements are appended in order with getString, so duplicates are kept.
			if (jsonObject.has("redirect_urls_to_exit")) {
				JSONArray jsonArray = jsonObject.optJSONArray("redirect_urls_to_exit");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					redirectUrlsToExit.add(jsonArray.getString(i));
				}
			}
			if (jsonObject.has("allowed_app_url_schemes")) {
				JSONArray jsonArray = jsonObject.optJSONArray("allowed_app_url_schemes");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					allowedAppUrlSchemes.add(jsonArray.getString(i));
				}
			}

			FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT
			);
			FrameLayout parentView = new FrameLayout(this);
			parentView.setLayoutParams(frameLayoutParams);

			// The progress bar is added after the WebView so it draws on top of it in the
			// FrameLayout.
			addWebView(parentView);
			addProgressBar(parentView);

			setContentView(parentView);

			// The loader covers the first load; WebClient hides it 250 ms after a page finishes.
			showLoader();
			webView.loadUrl(jsonUrl);
		} catch (JSONException e) {
			// Malformed JSON ends the activity without setting a result.
			Log.w(TAG, e.toString());
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String packageName = getApplicationContext().getPackageName();
		// The menu is found by resource name at run time, so the app's package must contain a menu
		// resource named menu_web_view.
		@SuppressLint("DiscouragedApi") int menuId = getApplicationContext()
				.getResources()
				.getIdentifier("menu_web_view", "menu", packageName);
		getMenuInflater().inflate(menuId, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always exits with "close" rather than going back in the WebView history.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			exit("close");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getApplicationContext().getPackageName();
		// The close action's id is resolved by name, like the menu; it and the home arrow both
		// exit with "close".
		@SuppressLint("DiscouragedApi")
		int actionId = getApplicationContext().getResources().getIdentifier("action_close", "id", packageName);
		int id = item.getItemId();
		if (android.R.id.home == id || actionId == id) {
			exit("close");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addWebView(ViewGroup parentView) {
		webView = new WebView(parentView.getContext());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setMinimumFontSize(1);
		webView.getSettings().setMinimumLogicalFontSize(1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			webView.getSettings().setSafeBrowsingEnabled(false);
		}

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		webView.setLayoutParams(frameLayoutParams);

		parentView.addView(webView);
	}

	private void addProgressBar(ViewGroup parentView) {
		loaderView = new ProgressBar(parentView.getContext());
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		frameLayoutParams.gravity = Gravity.CENTER;
		loaderView.setLayoutParams(frameLayoutParams);

		parentView.addView(loaderView);
	}

	public class WebClient extends WebViewClient {
		/**
		 * Bound to the looper of the thread that builds the client, the UI thread in onCreate, so
		 * hideLoader runs there.
		 */
		final Handler handler = new Handler(Looper.myLooper());

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished page, including redirects and later navigations, so the
			// loader is hidden 250 ms after each.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideLoader();
				}
			}, 250);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			String url = uri.toString();
			Log.i("WebClient", url);
			// Returning true stops the WebView from loading the URL; false lets it load normally.
			return processUrl(url);
		}
	}

	/**
	 * Decides a navigation in order: an exit-substring match ends the activity; a URL with no
	 * scheme loads; a non-empty allowed list then decides alone; otherwise the app's own schemes
	 * are swallowed, other non-http(s) schemes go to openApplication, and http or https loads.
	 * With redirect "done", a URL ending in /done?ok=1 exits with the whole URL as data. Any
	 * exception is logged and the URL loads.
	 */
	public boolean processUrl(String url) {
		try {
			for (String redirect : redirectUrlsToExit) {
				if (url.contains(redirect)) {
					exit(url);
					return true;
				}
			}

			String scheme = Uri.parse(url).getScheme();
			if (scheme == null) {
				return false;
			}

			if (!allowedAppUrlSchemes.isEmpty()) {
				if (allowedAppUrlSchemes.contains(scheme)) {
					return openApplication(url);
				}
				return false;
			}

			// supported_url_schemes is looked up by name; if it is absent the lookup throws, the
			// catch logs it and the URL loads in the WebView.
			int allowedSchemesId = getResources().getIdentifier("supported_url_schemes", "array", getPackageName());
			String[] appSupportedUrlSchemes = getResources().getStringArray(allowedSchemesId);
			for (String ourScheme : appSupportedUrlSchemes) {
				if (scheme.equals(ourScheme)) {
					Log.i(TAG, "Our game URL scheme, do nothing");
					return true;
				}
			}

			if (!("https".equals(scheme) || "http".equals(scheme))) {
				return openApplication(url);
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception raised during URL processing: " + e);
		}
		return false;
	}

	public boolean openApplication(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			// With no activity to handle the intent this returns false, so the WebView tries to
			// load the URL itself.
			if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
				startActivity(intent);
				return true;
			}
			Log.d(TAG, "No application");
		} catch (Exception e) {
			Log.d(TAG, "The application does not support the transition");
		}
		return false;
	}
}
