/*
 * Starts ForecastDataService whenever a broadcast arrives and picks the start call by platform
 * version. The intent's action and extras are never read.
 */
package jp.co.drasavik.community_app.android.models.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.drasavik.community_app.android.services.ForecastDataService;

public class ForecastCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // startForegroundService exists only from API 26, so older versions fall back to
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForecastDataService(context);
        } else {
            context.startService(new Intent(context, ForecastDataService.class));
        }
    }

    private void startForecastDataService(Context context) {
        context.startForegroundService(new Intent(context, ForecastDataService.class));
    }
}
