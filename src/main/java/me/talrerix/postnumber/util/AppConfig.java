/*
 * Holds the TEST_MODE flag; DLog writes to Logcat only while it is true.
 */
package me.talrerix.postnumber.util;

public class AppConfig {

	public static final Boolean TEST_MODE = false;

}
