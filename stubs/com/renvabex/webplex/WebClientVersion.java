package com.renvabex.webplex;

/**
 * Stand-in for the version class of the host product that embeds the license library. VersionUtil
 * loads it by name and reads MAJOR, MINOR and REVISION; the host product ships the real one. This
 * copy is compiled for the tests and the example only, never into the library's jar.
 */
public class WebClientVersion {
	public static final int MAJOR = 5;
	public static final int MINOR = 2;
	public static final String REVISION = ".1";
}
