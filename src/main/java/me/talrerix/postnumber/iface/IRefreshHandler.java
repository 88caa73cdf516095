/*
 * Callback for a no-argument refresh, called by MainTabSearchFragment on dismissal.
 */
package me.talrerix.postnumber.iface;

public interface IRefreshHandler {

    public void refresh();

}
