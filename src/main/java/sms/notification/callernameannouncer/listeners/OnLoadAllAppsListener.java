/*
 * Single-method callback; implementers react in onLoadedAllApps, which takes no arguments.
 */
package sms.notification.callernameannouncer.listeners;

public interface OnLoadAllAppsListener {
    void onLoadedAllApps();
}
