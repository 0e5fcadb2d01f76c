/*
 * Wraps android.util.Log behind the LOG switch. After each log call it asks the runtime for
 * garbage collection.
 */
package com.beldalix;

public class Log {
	// Enables logging
	static final boolean LOG = true;

	// GC caller

	public static void CallGC() {
		// System.gc() is only a request, and the runtime may ignore it.
		System.gc();
	}

	public static void i(String tag, String string) {
		if (LOG)
			android.util.Log.i(tag, string);
		// Runs even when LOG is false, so disabling logging does not stop these collection
		// requests.
		CallGC();
	}

	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
		CallGC();
	}

	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
		CallGC();
	}

	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
		CallGC();
	}

	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
		CallGC();
	}

}
