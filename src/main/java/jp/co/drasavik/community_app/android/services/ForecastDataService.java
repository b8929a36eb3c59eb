/*
 * Fetches a weather forecast in the background about once an hour and stores it in Prefs as
 * today's and tomorrow's weather and temperatures. Callers use start(), which on Android O and
 * later starts the service in the foreground. onStart then calls run(), which takes a partial wake
 * lock, hands it to getForecastData, and schedules the next alarm. The request's onPostExecute
 * stores the result in mForecastData, has setForecastData write it to Prefs, then releases the
 * lock and stops the service. The alarm broadcasts to ForecastCheckReceiver one hour later, so the
 * cycle repeats as long as that receiver restarts the service.
 */
package jp.co.drasavik.community_app.android.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.apis.RequestWeatherForecastData;
import jp.co.drasavik.community_app.android.models.data.ForeCastData;
import jp.co.drasavik.community_app.android.models.receivers.ForecastCheckReceiver;
import jp.co.drasavik.community_app.android.util.AnalyticsApplication;
import jp.co.drasavik.community_app.android.util.LogUtil;

public class ForecastDataService extends Service implements Runnable {
    private static final String TAG = "kakogawa";

    /**
     * Holds the latest parsed result; onPostExecute writes it and setForecastData reads it
     * straight after, with no other writer.
     */
    private ForeCastData mForecastData;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On O and later a service started with startForegroundService must call startForeground
        // soon, so this pairs with start() below; notification id 1 is fixed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), AnalyticsApplication.CHANNEL_ID).build();
            startForeground(1,notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // run() starts the fetch in the start callback; the fetch stops the service when it ends.
        run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public synchronized void run() {
        Log.d(TAG,"ForecastDataService:run");

        PowerManager manager;

        PowerManager.WakeLock  wakeLock = null;

         try {
             //スリープ禁止
             manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
             wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                     "ForecastDataService");
             wakeLock.acquire();
             // The fetch releases the lock and stops the service once its result is stored.
             getForecastData(wakeLock);
             // Read before the new result is stored, so this is the time saved by an earlier
             // fetch.
             Long savetime = new Prefs(getApplicationContext()).getCurrentTime();

             Date date = new Date();
             // True when more than 3,600,000 ms have passed since the saved time, e.g. 3,700,000
             // ms elapsed logs the message; nothing else depends on it.
             Boolean hour = (date.getTime() - savetime) > (60 * 60 * 1000);

             if(hour){
                 Log.i(TAG,"一時間経ってるよ");
             }
         }catch(Exception e){

             Log.e(TAG,"error at :" + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
             e.printStackTrace();
         }finally {
             // The finally block schedules the next alarm even when taking the wake lock or
             // starting the fetch throws, so the hourly cycle keeps going.
             try {
                 alarmManager();
             }catch (Exception e){
                 Log.e(TAG,"error at :" + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
                 e.printStackTrace();
             }
         }
    }

    /**
     * Builds the next hourly wake-up for ForecastCheckReceiver.
     */
    private void alarmManager(){
        //次回アラームセット。1時間後。
        long nextTime = System.currentTimeMillis();
        nextTime = nextTime + (60 * 60 * 1000l);

        Intent intent = new Intent(getApplicationContext(), ForecastCheckReceiver.class);

        // Request code 0, no flags and the same intent give a matching PendingIntent each time, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(
                getApplicationContext(),
                0,
                intent,
                0);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // From KitKat, set() may be delivered inexactly, so setExact keeps the one-hour gap;
        // before that set() already fires at the given time.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmService.setExact(AlarmManager.RTC_WAKEUP, nextTime, pending);
        } else {
            //Android 4.3 以前
            alarmService.set(AlarmManager.RTC_WAKEUP, nextTime, pending);
        }
    }

    /**
     * Runs the request from a new thread; the wake lock passed in is released only on the success
     * callback or when the retry also fails.
     */
    private void getForecastData(final PowerManager.WakeLock wakeLock){
        String urlStr = "http://bc-weather.rcsc.co.jp/forcast/forcast_z.json?USERID=YOUR_USER_ID&CODE=6310";
        LogUtil.dString(TAG,"urlStr=",urlStr);

        Thread thread = new Thread(){
            @Override
            public void run(){
                class ForecastRequest extends RequestWeatherForecastData {
                    @Override
                    protected void onPostExecute(ForeCastData result) {
                        // The result is stored before setForecastData runs, because that method
                        // reads the field rather than taking a parameter.
                        mForecastData = result;
                        setForecastData();
                        //処理が終わったときに、自サービスを停止する
                        wakeLock.release();
                        stopSelf();
                        Log.d("ForecastDataService","stopSelf");
                    }
                }
                RequestWeatherForecastData requestWeatherForecastData = new ForecastRequest();
                try{
                    requestWeatherForecastData.execute(urlStr);
                }
                catch (RejectedExecutionException e){
                    Log.e(TAG, e.getLocalizedMessage());
                    try{
                        // A task runs once, so the retry takes a new one.
                        new ForecastRequest().execute(urlStr);
                    }catch (Exception e2){
                        Log.e(TAG, e2.getLocalizedMessage());
                        // When both attempts fail, the lock is released and the service stopped
                        // here, because onPostExecute will never run.
                        wakeLock.release();
                        stopSelf();
                    }
                }
            }

        };

        thread.start();

    }

    /**
     * Writes the result to Prefs, choosing what to write by comparing the fetch's date with the
     * date of the last saved fetch. Nothing is written when there is no result or it has no
     * announced date.
     */
    private void setForecastData(){
        if (mForecastData != null && !(mForecastData.getAnnouncedDate().equals(""))){
            Prefs prefs = new Prefs(getApplicationContext());
            Boolean TimeInitFlg = false;
            String saveTime = "";
            // Dates are compared as strings, so announcedDate must use this same yyyy/MM/dd form
            // to ever match thisTime.
            SimpleDateFormat mdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

            String thisTime = mdf.format(mForecastData.getCurrentTime());

            String announcedDate = mForecastData.getAnnouncedDate();
            String announcedTime = mForecastData.getAnnouncedTime();
            String todayHigh = mForecastData.getTodayTemperatureHigh();
            Log.d("ForecastDataService", "TodayTemperatureHigh="+mForecastData.getTodayTemperatureHigh());
            String todayLow = mForecastData.getTodayTemperatureLow();
            Log.d("ForecastDataService", "TodayTemperatureLow ="+ mForecastData.getTodayTemperatureLow());

            String tomorrowHigh = mForecastData.getTomorrowTemperatureHigh();
            Log.d("ForecastDataService", "TomorrowTemperatureHigh ="+ mForecastData.getTomorrowTemperatureHigh());
            String tomorrowLow = mForecastData.getTomorrowTemperatureLow();
            Log.d("ForecastDataService", "TomorrowTemperatureLow ="+ mForecastData.getTomorrowTemperatureLow());

            String todayWeather = mForecastData.getTodayTelop();
            Log.d("ForecastDataService", "TodayTelop ="+ mForecastData.getTodayTelop());
            String tomorrowWeather = mForecastData.getTomorrowTelop();
            Log.d("ForecastDataService", "TommorowTelop ="+ mForecastData.getTomorrowTelop());
            // A stored time of 0 means no fetch has been saved yet; saveTime then stays empty,
            // which never equals a formatted date, so the first fetch always takes the
            // date-changed branch.
            if (prefs.getCurrentTime() != 0){
                saveTime = mdf.format(prefs.getCurrentTime());
            }else{
                TimeInitFlg = true;
            }
            if(!(saveTime.equals(thisTime))){ //日付が違う場合

                // First save: if the forecast was announced today, today's and tomorrow's values
                // are stored as given. Otherwise it was announced on an earlier day, so its
                // tomorrow values are stored as today's.
                if(TimeInitFlg){

                    if(thisTime.equals(announcedDate)){

                        // Values equal to "-9000" or "-9999" are never stored; the field keeps
                        // whatever Prefs already held.
                        if(!((todayWeather.equals("-9000"))||(todayWeather.equals("-9999")))){
                            prefs.setTodayTelop(todayWeather);
                        }
                        if(!((todayHigh.equals("-9000"))||(todayHigh.equals("-9999")))){
                            prefs.setTodayTemperatureHigh(todayHigh);
                        }
                        if(!((todayLow.equals("-9000"))||(todayLow.equals("-9999")))){
                            prefs.setTodayTemperatureLow(todayLow);
                        }
                        if(!((tomorrowWeather.equals("-9000"))||(tomorrowWeather.equals("-9999")))){
                            prefs.setTomorrowTelop(tomorrowWeather);
                        }
                        if(!((tomorrowHigh).equals("-9000")||(tomorrowHigh.equals("-9999")))){
                            prefs.setTomorrowTemperatureHigh(tomorrowHigh);
                        }
                        if(!((tomorrowLow).equals("-9000")||(tomorrowLow.equals("-9999")))){
                            prefs.setTomorrowTemperatureLow(tomorrowLow);
                        }
                    }else{

                        if(!((tomorrowWeather).equals("-9000")||(tomorrowWeather.equals("-9999")))){
                            prefs.setTodayTelop(tomorrowWeather);
                        }
                        if(!((tomorrowHigh).equals("-9000")||(tomorrowHigh.equals("-9999")))){
                            prefs.setTodayTemperatureHigh(tomorrowHigh);
                        }
                        if(!((tomorrowLow).equals("-9000")||(tomorrowLow.equals("-9999")))){
                            prefs.setTodayTemperatureLow(tomorrowLow);
                        }
                    }
                }else{


                    if(!((tomorrowWeather).equals("-9000")||(tomorrowWeather.equals("-9999")))){
                        prefs.setTodayTelop(tomorrowWeather);
                    }else{
                        prefs.setTodayTelop(prefs.getTomorrowTelop());
                    }

                    if(!((tomorrowHigh).equals("-9000")||(tomorrowHigh.equals("-9999")))){
                        prefs.setTodayTemperatureHigh(tomorrowHigh);
                    }else{

                        prefs.setTodayTemperatureHigh(prefs.getTomorrowTemperatureHigh());
                    }
                    if(!((tomorrowLow).equals("-9000")||(tomorrowLow.equals("-9999")))){
                        prefs.setTodayTemperatureLow(tomorrowLow);
                    }else{

                        prefs.setTodayTemperatureLow(prefs.getTomorrowTemperatureLow());
                    }

                    // Tomorrow's slots are reset until a forecast announced on the new day fills
                    // them in.
                    prefs.setTomorrowTelop("");
                    prefs.setTomorrowTemperatureHigh("---");
                    prefs.setTomorrowTemperatureLow("---");
                }
            }else{ //同じ場合は更新

                // Same day: values are refreshed only from a forecast announced today; an older
                // announcement changes nothing but the times stored below.
                if(thisTime.equals(announcedDate)){

                    if(!((todayWeather.equals("-9000"))||(todayWeather.equals("-9999")))){
                        prefs.setTodayTelop(todayWeather);
                    }
                    if(!((todayHigh.equals("-9000"))||(todayHigh.equals("-9999")))){
                        prefs.setTodayTemperatureHigh(todayHigh);
                    }
                    if(!((todayLow.equals("-9000"))||(todayLow.equals("-9999")))){
                        prefs.setTodayTemperatureLow(todayLow);
                    }
                    if(!((tomorrowWeather.equals("-9000"))||(tomorrowWeather.equals("-9999")))){
                        prefs.setTomorrowTelop(tomorrowWeather);
                    }
                    if(!((tomorrowHigh).equals("-9000")||(tomorrowHigh.equals("-9999")))){
                        prefs.setTomorrowTemperatureHigh(tomorrowHigh);
                    }
                    if(!((tomorrowLow).equals("-9000")||(tomorrowLow.equals("-9999")))){
                        prefs.setTomorrowTemperatureLow(tomorrowLow);
                    }
                }
            }

            // Stored on every accepted result, so the next call compares against this fetch's date
            // and run() measures elapsed time from it.
            prefs.setCurrentTime(mForecastData.getCurrentTime());
            prefs.setAnnouncedDate(announcedDate);
            prefs.setAnnouncedTime(announcedTime);
        }
    }

    /**
     * Entry point for starting the service; on O and later it uses startForegroundService, which
     * onCreate answers with startForeground.
     */
    public static void start(Context context){
        Intent i = new Intent(context,ForecastDataService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        }else {
            context.startService(i);
        }
    }
}
