/*
 * Checks the two-day forecast on Home, which keeps the last values in Prefs and merges each
 * announcement into them by its age and by the day of the stored time. The values -9999 and -9000
 * mark missing data: a missing value keeps the stored one or shows "---". An empty day shows the
 * toumei2 icon.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;

import jp.co.drasavik.community_app.android.activities.HomeActivity;

public class WeatherTest extends AppTestBase {

    private static final long DAY = 86_400_000L;

    /**
     * Writes forecast.json for area "6310". Each day is given as "telop max min", so "100 20 10"
     * means telop 100, high 20 and low 10.
     */
    private void forecast(int announcedDaysAgo, String today, String tomorrow) throws Exception {
        String[] t = today.split(" ");
        String[] m = tomorrow.split(" ");
        setData("forecast.json", String.format("{\"6310\":{\"announced_time\":\"05:00\",\"announced_days_ago\":%d,"
                + "\"today_telop\":\"%s\",\"today_max\":\"%s\",\"today_min\":\"%s\","
                + "\"tomorrow_telop\":\"%s\",\"tomorrow_max\":\"%s\",\"tomorrow_min\":\"%s\"}}",
                announcedDaysAgo, t[0], t[1], t[2], m[0], m[1], m[2]));
    }

    /** Telop icon, high and low of today, then of tomorrow. */
    private static String weather(Activity activity) {
        return icon(activity, R.id.today_telop) + " " + text(activity, R.id.today_max_temperature) + " "
                + text(activity, R.id.today_low_temperature) + " | " + icon(activity, R.id.tomorrow_telop) + " "
                + text(activity, R.id.tomorrow_max_temperature) + " " + text(activity, R.id.tomorrow_low_temperature);
    }

    private static String icon(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void forecastIsShown() {
        HomeActivity activity = launchHome();
        assertEquals("姫路市 の天気", text(activity, R.id.home_tv_whether));
        assertEquals("s_101 12 3 | s_300 10 ---", weather(activity));
    }

    @Test
    public void firstRunWithAnOlderAnnouncementTakesItsTomorrowAsToday() throws Exception {
        // With no stored time and an announcement a day old, its tomorrow (200/15/-9000) becomes
        // today. The low shows "---" and tomorrow is empty.
        forecast(1, "100 20 10", "200 15 -9000");
        assertEquals("s_200 15 --- | toumei2 --- ---", weather(launchHome()));
    }

    @Test
    public void sameDayUpdatesOnlyFromTodaysAnnouncementAndSkipsMissingValues() throws Exception {
        prefs.setCurrentTime(System.currentTimeMillis());
        prefs.setTodayTelop("100");
        prefs.setTodayTemperatureHigh("30");
        prefs.setTodayTemperatureLow("20");
        forecast(1, "200 5 1", "300 6 2");
        // Today is the same day as the stored time, so a day-old announcement changes nothing and
        // the stored 100/30/20 stays.
        assertEquals("s_100 30 20 | toumei2 --- ---", weather(launchHome()));

        forecast(0, "200 -9999 1", "300 6 -9000");
        // An announcement from today does update. A high of -9999 keeps 30, a low of 1 replaces
        // 20, and tomorrow's low of -9000 shows "---".
        assertEquals("s_200 30 1 | s_300 6 ---", weather(launchHome()));
    }

    @Test
    public void dayChangeRollsTomorrowIntoToday() throws Exception {
        prefs.setCurrentTime(System.currentTimeMillis() - DAY);
        prefs.setTomorrowTelop("200");
        prefs.setTomorrowTemperatureHigh("25");
        prefs.setTomorrowTemperatureLow("18");
        forecast(0, "100 11 4", "300 -9999 9");
        // The stored time is a day back, so the stored tomorrow (200/25/18) rolls into today. The
        // announcement's tomorrow (300/-9999/9) then replaces the telop and the low, while its
        // missing high keeps 25.
        assertEquals("s_300 25 9 | toumei2 --- ---", weather(launchHome()));
    }
}
