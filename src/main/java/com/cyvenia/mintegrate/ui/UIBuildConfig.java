/*
 * Fixed compile-time constants for this UI library's build: a non-debug release of the noBanner
 * flavor at version code 1.
 */
package com.cyvenia.mintegrate.ui;

/**
 * UI Build Configs
 */
public final class UIBuildConfig {
	public final static boolean debug = false;
	public final static String applicationId = "com.cyvenia.mintegrate.ui";
	public final static String buildType = "release";
	public final static String flavor = "noBanner";
	public final static int versionCode = 1;
	public final static String versionName = "1.0.0";
}
