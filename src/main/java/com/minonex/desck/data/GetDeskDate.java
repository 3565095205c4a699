/*
 * Reads one numbered configuration value from a content provider by appending the id to a fixed
 * provider URI and taking the provider's getType answer as the value.
 */
package com.minonex.desck.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class GetDeskDate {
	public static String getDeskDate(Context context, int id) {
		String str = "";
		try {
			String uriStr = "content://com.minonex.show.app.config.data/" + id;

			Uri uri = Uri.parse(uriStr);
			ContentResolver resolver = context.getContentResolver();
			// the provider answers the lookup through getType
			str = resolver.getType(uri);

		} catch (Exception e) {
		}
		// An exception while building the URI or during the lookup returns the empty string, but a
		// null answer from getType is passed back as null.
		return str;
	}
}
