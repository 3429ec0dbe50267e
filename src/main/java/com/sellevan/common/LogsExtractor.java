/*
 * Receives a broadcast that carries a check value, a target package name and a list of file names,
 * and answers by broadcasting content URIs for those files. onReceive copies the extras and uses
 * goAsync to hand the work to one background thread, so processReceive must call finish on every
 * path, exceptions included. processReceive compares the check value with a fixed constant and
 * then calls extract_data. That method turns each name into a URI through extract_file, which
 * drops names that resolve outside the app's files directory and names of missing files. It grants
 * the target package read access on each URI before sending the outgoing broadcast.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogsExtractor extends BroadcastReceiver {
	private static final String TAG = "LogExtract";
	private static final String SIGN_KEY = "sign";
	private static final String FILES_LIST_KEY = "files";
	private static final String PACKAGE_KEY = "package";

	/**
	 * Static and single-threaded, so all instances share one queue and receives are handled one at
	 * a time, in the order they were scheduled.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * A null files_list throws at size(), and processReceive reports it as result data. Names that
	 * yield no URI are skipped, so the list sent can be shorter than files_list, or empty.
	 */
	private void extract_data(Context ctx, String out_package, ArrayList<String> files_list) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// setAction replaces the ACTION_SEND_MULTIPLE given to the constructor, so receivers must
		// match on this custom action.
		shareIntent.setAction("com.sellevan.log_extract.LOGS");
		ArrayList<Uri> uri_list = new ArrayList<>(files_list.size());

		for (String name : files_list) {
			Log.i(TAG, "extract file " + name);
			Uri u = extract_file(ctx, name);
			if (u != null) {
				uri_list.add(u);
				// Read access is granted to out_package for each URI, as well as through the flag
				// on the broadcast intent.
				ctx.grantUriPermission(out_package, u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(PACKAGE_KEY, ctx.getApplicationContext().getPackageName());
		shareIntent.putParcelableArrayListExtra(FILES_LIST_KEY, uri_list);

        ctx.getApplicationContext().sendBroadcast(shareIntent);
	}

	private Uri extract_file(Context ctx, String name) {

		File filesDir = ctx.getApplicationContext().getFilesDir();
		File file = new File(filesDir, name);
		// The check uses canonical paths, so names such as "../x" or symlinks that lead out of the
		// files directory are refused before any URI is made.
		if (!isInsideDir(filesDir, file)) {
			Log.e(TAG, "file outside files dir "+name);
			return null;
		}
		if (file.exists()) {
			String package_name = ctx.getApplicationContext().getPackageName();
			file.setReadable(true, true);
			// FileProvider throws IllegalArgumentException if no provider with this authority
			// covers the file; processReceive catches it and the whole extraction fails.
			Uri fileUri = FileProvider.getUriForFile(ctx.getApplicationContext(), package_name + ".fileprovider", file);
			return fileUri;
		} else {
			Log.e(TAG, "file not exists "+name);
		}

		return null;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling from matching by prefix. With dir "/d/files",
			// the file "/d/files2/x" is tested against "/d/files/" and fails. The directory itself
			// also fails, because its path lacks the separator.
			return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			Log.e(TAG, "failed to resolve path: " + e.toString());
			return false;
		}
	}

	private void processReceive(Bundle extras, Context ctx, PendingResult pendingResult) {
		Log.i(TAG, "onReceive");

		try {
			if (extras != null) {
				// A missing key yields "invalid", and that is handled as a mismatch.
				CharSequence sign = extras.getCharSequence(SIGN_KEY, "invalid");
				if (sign != null && sign.equals("rbx.sign.valid")) {
					// A missing package extra throws NullPointerException here; the catch below
					// puts the exception text into the result data.
					String package_name = extras.getCharSequence(PACKAGE_KEY).toString();
					ArrayList<String> files_list = extras.getStringArrayList(FILES_LIST_KEY);
					extract_data(ctx, package_name, files_list);
					// "Success" is reported even when every file was skipped.
					pendingResult.setResultData("Success");
				} else {
					Log.e(TAG, "invalid sign");
					pendingResult.setResultData("Invalid sign");
				}
			} else {
				// Null extras set no result data, but finish still runs in the finally block.
				Log.e(TAG, "Extras are null");
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.toString());
			pendingResult.setResultData(e.toString());
		} finally {
			pendingResult.finish();
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// goAsync keeps the broadcast open after onReceive returns, until processReceive calls
		// finish.
		final PendingResult pendingResult = goAsync();
		final Context ctx_final = ctx.getApplicationContext();
		// The background task gets its own copy of the extras bundle rather than the intent's
		// bundle.
		final Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : null;

		try {
			EXECUTOR.execute(
					new Runnable() {
						@Override
						public void run() {
							processReceive(extras, ctx_final, pendingResult);
						}
					});
		} catch (RuntimeException ex) {
			// If the executor refuses the task, processReceive never runs, so the pending result
			// has to be finished here.
			Log.e(TAG, "Failed scheduling receiver work: " + ex.toString());
			pendingResult.setResultData(ex.toString());
			pendingResult.finish();
		}
	}
}
