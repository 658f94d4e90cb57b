/*
 * Clears the stored missed-call record when the missed-call dismiss action arrives; any other
 * intent is only logged.
 */
package com.melvitra.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.utils.GLog;

public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		GLog.d(TAG, "onReceive " + intent);
		// Calling equals on the literal avoids a NullPointerException when the intent has no
		// action.
		if ("com.melvitra.voip.misscall.dismiss".equals(intent.getAction())) {
			ApplicationSetting.clearMissedCall(context);
		}
	}

}
