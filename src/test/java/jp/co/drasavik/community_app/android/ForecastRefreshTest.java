/*
 * Runs ForecastDataService once and checks the whole refresh cycle. It stores today's and
 * tomorrow's temperatures and weather codes in preferences while holding a wake lock. It then
 * releases the lock, stops itself and arms an alarm about an hour ahead for ForecastCheckReceiver,
 * which starts the service again when it fires.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.drasavik.community_app.android.models.receivers.ForecastCheckReceiver;
import jp.co.drasavik.community_app.android.services.ForecastDataService;

public class ForecastRefreshTest extends AppTestBase {

    @Test
    public void serviceStoresForecastRearmsAlarmAndStops() {
        long start = System.currentTimeMillis();
        ServiceController<ForecastDataService> service = Robolectric.buildService(ForecastDataService.class);
        // The wake lock is held and the service runs until the fetched forecast is stored.
        List<String> whenStored = new ArrayList<>();
        // Each write to the "app" preferences records its key with the wake lock and stop state at
        // that moment, which shows the order of steps. The listener sits in a local variable
        // because SharedPreferences holds registered listeners weakly, so it must stay reachable.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (stored, key) -> whenStored.add(key + " held="
                + ShadowPowerManager.getLatestWakeLock().isHeld() + " stopped=" + shadowOf(service.get()).isStoppedBySelf());
        app.getSharedPreferences("app", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        service.create().startCommand(0, 1);
        waitFor(() -> prefs.getCurrentTime() != 0);
        assertTrue(whenStored.contains("currentTime held=true stopped=false"));
        assertEquals("12 3 10 ---", prefs.getTodayTemperatureHigh() + " " + prefs.getTodayTemperatureLow() + " "
                + prefs.getTomorrowTemperatureHigh() + " " + prefs.getTomorrowTemperatureLow());
        assertEquals("101 300", prefs.getTodayTelop() + " " + prefs.getTomorrowTelop());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger must fall within a minute of 3,600,000 ms after the test began, so anything
        // from start + 3,540,001 to start + 3,659,999 passes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - start - 3_600_000L) < 60_000);
        // The alarm's saved intent shows which component it will reach.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ForecastCheckReceiver.class.getName(), fired.getComponent().getClassName());

        // Delivering the fired intent by hand must queue a new start of ForecastDataService.
        new ForecastCheckReceiver().onReceive(app, fired);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(ForecastDataService.class.getName(), restarted.getComponent().getClassName());
    }
}
