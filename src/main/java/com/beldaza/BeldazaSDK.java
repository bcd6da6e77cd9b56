/*
 * Makes the native library available before any JNI call in the package runs. It first tries
 * System.loadLibrary on the library path. If that fails, it derives a platform file name from
 * os.name and a resource folder from the JVM data model and os.arch. It then copies that bundled
 * resource to a temp file and loads it with System.load. The outcome is kept in a single static
 * flag that isLoaded reports without retrying.
 */
package com.beldaza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.FileSystems;

/**
 * Loads the BeldazaSDKjni native library once, from the static initializer. Every other class calls
 * isLoaded() in its own static block so that this runs before any of its native methods.
 */
public class BeldazaSDK {
	/**
	 * Stays false if every attempt fails; later callers then get false from isLoaded, and native
	 * calls elsewhere will fail at link time.
	 */
	private static boolean loaded;

	static {
		loaded = false;
		load();
	}

	public static boolean isLoaded() {
		return loaded;
	}

	private static void load() {
		String sName = "BeldazaSDKjni";
		if (!loaded) {
			try {
				// Catching Throwable, including UnsatisfiedLinkError, keeps class initialization
				// from failing, so the fallback below can run.
				System.loadLibrary(sName);
				loaded = true;
			} catch (Throwable er) {
				loaded = false;
			}
		}
		if (!loaded) {
			String os = System.getProperty("os.name").toLowerCase();
			String filename = null;
			// Matching is by substring on the lowercased name, so "Windows 10" gives
			// "BeldazaSDKjni.dll" and "Linux" gives "libBeldazaSDKjni.so"; any other OS leaves
			// filename null and loaded false.
			if (os.indexOf("win") >= 0) {
				filename = sName + ".dll";
			} else if (os.indexOf("mac") >= 0) {
				filename = "lib" + sName + ".dylib";
			} else if (os.indexOf("nux") >= 0) {
				filename = "lib" + sName + ".so";
			}

			if (filename != null) {
				String arch = System.getProperty("os.arch");
				String archbits = System.getProperty("sun.arch.data.model");
				// A 64-bit data model always selects x86_64 whatever os.arch says; only an os.arch
				// of exactly "arm" tries arm and then armhf.
				if ("64".equals(archbits)) {
					loaded = loadNativeTemporary("/lib/x86_64/", filename);
				} else if ("arm".equals(arch)) {
					loaded = loadNativeTemporary("/lib/arm/", filename);
					if (!loaded) {
						loaded = loadNativeTemporary("/lib/armhf/", filename);
					}
				} else {
					loaded = loadNativeTemporary("/lib/x86/", filename);
				}
			}
		}
	}

	private static boolean loadNativeTemporary(String sPath, String sFile) {
		boolean bOk = false;
		File fTmp = null;

		// If the resource is absent, in is null, and the first read throws; that is caught below
		// and returns false after the temp file is removed.
		try (InputStream in = BeldazaSDK.class.getResourceAsStream(sPath + sFile)) {
			byte[] buffer = new byte[1024];
			int read;
			fTmp = File.createTempFile(sFile, "");
			fTmp.deleteOnExit();
			try (FileOutputStream fos = new FileOutputStream(fTmp)) {
				while ((read = in.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
			}

			System.load(fTmp.getAbsolutePath());
			bOk = true;
		} catch (Throwable er) {
			bOk = false;
		}

		// A failed temp file is always removed; after a successful load it is unlinked at once on
		// POSIX file systems, and otherwise left for deleteOnExit.
		if (fTmp != null && (!bOk || isPosixCompliant())) {
			fTmp.delete();
		}

		return bOk;
	}

	private static boolean isPosixCompliant() {
		try {
			// Any error here counts as non-POSIX, which keeps the loaded temp file until exit.
			return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
		} catch (Throwable er) {
			return false;
		}
	}
}
