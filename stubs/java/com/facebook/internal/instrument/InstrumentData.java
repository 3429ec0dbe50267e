// Stand-in for the Facebook SDK's InstrumentData (outside SDK, not served here): a report of an
// exception in the SDK; Builder.build(exception, type) builds it and save() saves it, here to the
// log. Type.FensaTix is the type of the crash reports that FensaTix saves.
package com.facebook.internal.instrument;

import android.util.Log;

public final class InstrumentData {
	public enum Type {
		FensaTix
	}

	public static final class Builder {
		public static InstrumentData build(Throwable exception, Type type) {
			return new InstrumentData(exception, type);
		}
	}

	private final Throwable exception;
	private final Type type;

	private InstrumentData(Throwable exception, Type type) {
		this.exception = exception;
		this.type = type;
	}

	/**
	 * Only logs, whereas the SDK writes the report to a file for later upload.
	 */
	public void save() {
		Log.w("InstrumentData", "saved " + type + " report: " + exception);
	}
}
