/*
 * Forwards contact-provider change notifications to an OnUpdate callback on the creating thread's
 * handler and ignores changes the observer itself caused. The one-argument onChange routes through
 * the two-argument one with a null URI.
 */
package sms.notification.callernameannouncer.services;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class ContactObserver extends ContentObserver {

    private OnUpdate onUpdate;

    public ContactObserver(OnUpdate aOnUpdate) {
        super(new Handler());
        onUpdate = aOnUpdate;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            onChange(selfChange, null);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!selfChange) {
            onUpdate.onUpdate(uri);
        }
    }

    public interface OnUpdate {
        public void onUpdate(Uri uri);
    }
}
