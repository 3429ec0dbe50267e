// Stand-in loader for the engine's native library: loads stubs/native/engine.c, built by the
// build, from a copy of its own, since a JNI library binds to one class loader and Robolectric may
// make several. Each native call comes back through called(), which prints it and keeps it.
package com.sandbox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class NativeLibrary {
	public static final List<String> calls = new ArrayList<>();
	private static boolean s_loaded;

	private NativeLibrary() {}

	public static synchronized void load() {
		if (s_loaded)
			return;
		try {
			File library = new File(System.getProperty("engine.library", "target/native/libengine.so"));
			File copy = File.createTempFile("engine", ".so");
			copy.deleteOnExit();
			Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(copy.getAbsolutePath());
			s_loaded = true;
		} catch (java.io.IOException e) {
			throw new UnsatisfiedLinkError("engine library: " + e);
		}
	}

	/** Called by the native side with "native NAME ARGS...". */
	static void called(String line) {
		synchronized (calls) {
			calls.add(line);
		}
		System.out.println(line);
	}
}
