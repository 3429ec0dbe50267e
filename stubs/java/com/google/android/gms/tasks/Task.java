// Stand-in for Google Play services' Task (outside SDK, not served here): the outcome of a call that
// has ended, a result or an exception; each listener is called back later, posted on the main
// looper or run on the executor it is given.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class Task<T> {
	private final T m_result;
	private final Exception m_exception;

	public Task(T result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		return addOnCompleteListener(new Handler(Looper.getMainLooper())::post, listener);
	}

	public Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
		executor.execute(() -> listener.onComplete(this));
		return this;
	}

	public boolean isCanceled() {
		return false;
	}

	public boolean isSuccessful() {
		return m_exception == null;
	}

	public T getResult() {
		// Play services throws RuntimeExecutionException for a failed task, but here it is
		// IllegalStateException, so a catch of the former misses it.
		if (m_exception != null)
			throw new IllegalStateException(m_exception);
		return m_result;
	}

	public Exception getException() {
		return m_exception;
	}
}
