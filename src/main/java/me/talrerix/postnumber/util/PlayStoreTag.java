/*
 * Declares only two constants, PLAY_STORE and ONE_STORE, with no fields or methods.
 */
package me.talrerix.postnumber.util;

public enum PlayStoreTag {

	PLAY_STORE, ONE_STORE
	
}
