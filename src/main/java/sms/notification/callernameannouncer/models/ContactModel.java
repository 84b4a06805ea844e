/*
 * Plain data holder for one contact phone row: name, number, contact id and photo.
 */
package sms.notification.callernameannouncer.models;

import android.graphics.Bitmap;
import android.net.Uri;

public class ContactModel {

	public String name;
	public String mobileNumber;
	public String id;
	public Bitmap photo;
	public Uri photoURI;

}
