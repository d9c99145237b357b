/*
 * Gives static access to files and resources through a pluggable loader: a loader set for the
 * current thread wins, and otherwise a built-in default reads through the thread's context class
 * loader. Subclasses supply the three _v methods that the static entry points delegate to.
 */
package com.renvabex.webplex.adcls.common;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;

/**
* Allows to load resources / files outside the context of a servlet 
*/


public abstract class ResourceLoader {

	private static ResourceLoader defaultLoader;

	private static ThreadLocal<ResourceLoader> threadLoader = new ThreadLocal<ResourceLoader>();

	protected abstract InputStream getFileAsStream_v(String fileName);

	protected abstract InputStream getResourceAsStream_v(String fileName);

	protected abstract String getRealPath_v(String fileName) throws URISyntaxException;

	public static void setLoader(ResourceLoader instance) {
		// The setting applies to the calling thread only; passing null returns that thread to the
		// default loader.
		threadLoader.set(instance);
	}

	public static InputStream getFileAsStream(String fileName) {
		return getInstance().getFileAsStream_v(fileName);
	}

	public static InputStream getResourceAsStream(String fileName) {
		return getInstance().getResourceAsStream_v(fileName);
	}

	public static String getRealPath(String fileName) throws URISyntaxException {
		return getInstance().getRealPath_v(fileName);
	}

	private static ResourceLoader getInstance() {
		ResourceLoader instance = threadLoader.get();
		if (instance == null) {
			instance = defaultLoader;
		}
		return instance;
	}

	static {
		defaultLoader = new ResourceLoader() {
			protected InputStream getFileAsStream_v(String fileName) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				InputStream istream = cl.getResourceAsStream(fileName);
				return istream;
			}
			
			protected InputStream getResourceAsStream_v(String fileName) {
				return getFileAsStream_v(fileName);
			}
			
			protected String getRealPath_v(String fileName) throws URISyntaxException {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				// Turns the resource URL into a file system path; a resource that cannot be found
				// has a null URL and fails with NullPointerException.
				String fileLoc = new File(cl.getResource(fileName).toURI().getPath()).toString();
				return fileLoc;
			}
		};
	}

}
