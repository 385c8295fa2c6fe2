/*
 * Finishes at once after relaying a tap on an in-app message. When the launching intent carries an
 * in-app id, statistics are registered and any nested action intent is started; if that target is
 * not allowed, the app's own launcher activity opens instead.
 */
package com.oblazo.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.ServiceUtils;

public final class HiddenInAppActivity extends Activity {
	private  Log log;
	private final  String TAG = HiddenInAppActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new Log(TAG, this);

		Intent i = getIntent();
		if(i != null && i.hasExtra("StatisticInAppService.EXTRA_INAPP_ID")){
			ServiceUtils.INSTANCE.registerInAppStatistics(getApplicationContext(), i);
			if(i.hasExtra("StatisticInAppService.EXTRA_INTENT_ACTION")){
				Intent actionIntent = i.getParcelableExtra("StatisticInAppService.EXTRA_INTENT_ACTION");
				onHandleIntentAction(actionIntent);
			}
		}

		// Runs on every path, including missing extras, so the activity never stays on screen.
		this.finish();
	}

	private void onHandleIntentAction(Intent i) {
		try {
			if (i != null) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The URI grant flags are cleared so the relayed intent passes on no read or write
				// access to content URIs.
				i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			}

			if(canStartAction(i)){
				this.startActivity(i);
			}else {
				Context context = getApplicationContext();
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (launchIntent != null) {
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				}
				// When the package has no launcher activity, the null launch intent makes this
				// call throw, and the catch below only prints the trace.
				context.startActivity(launchIntent);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private boolean canStartAction(Intent i) {
		if (i == null) {
			return false;
		}
		ActivityInfo info = i.resolveActivityInfo(getPackageManager(), 0);
		// Example: a non-exported activity of this package gives false; an exported one, or any
		// activity in another package, gives true.
		return info != null && (info.exported || !getPackageName().equals(info.packageName));
	}
}
