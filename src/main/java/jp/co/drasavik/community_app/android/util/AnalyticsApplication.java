/*
 * Application subclass that sets up Firebase analytics and a notification channel at startup,
 * builds a Google Analytics tracker on first request, and logs content events. The int overloads
 * of sendAnalytics look up a string resource under the Japanese locale, switch back to the
 * language the default locale had before, and pass the name to the String overload. That overload
 * adds the content language and the user id, or a fixed label, before logging. changeLocale
 * changes the JVM default locale and the context's resources, which every later getString call
 * shares.
 */
package jp.co.drasavik.community_app.android.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

public class AnalyticsApplication extends Application {
    /** The one notification channel, used by the forecast service and push messages. */
    public static final String CHANNEL_ID = "all_notification";

    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Notification channels exist only from API 26, so older devices create none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created on the first call only; synchronized so concurrent callers share one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public void sendAnalytics(Activity activity, int resourcesId){

        String currentLan = Locale.getDefault().getLanguage();

        // Resolving under "ja" keeps logged names the same whatever language the UI shows.
        changeLocale(this, "ja");
        String contentName = getString(resourcesId);

        changeLocale(this, currentLan);

        sendAnalytics(activity, contentName);
    }

    public void sendAnalytics(Activity activity, int resourcesId, String info){

        // A resource id of 0 logs nothing at all.
        if(0 != resourcesId){
            String currentLan = Locale.getDefault().getLanguage();

            changeLocale(this, "ja");
            String contentName = getString(resourcesId);

            // Info is appended after a space only when non-empty, e.g. name "Map" with info "3"
            // gives "Map 3".
            if(!"".equals(info)){
                contentName = contentName + " " + info;
            }

            changeLocale(this, currentLan);
            sendAnalytics(activity, contentName);
        }
    }

    public void sendAnalytics(Activity activity, String contentName){

        Bundle bundle = new Bundle();
        String lang = new Prefs(this).getContentLanguage();
        // The content language becomes a suffix, e.g. "Map" with "en" gives "Map_en", and "zh"
        // gives "Map_zh-CN".
        if (lang.equals("zh"))
            lang = "zh-CN";
        contentName = contentName + "_" + lang;
        Prefs prefs = new Prefs(getApplicationContext());
        // Logged-in users are tagged with their uid, others with one fixed label.
        if (prefs.getIsLogin())
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, prefs.getUid());
        else
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "未ログインユーザー");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // The same suffixed name is also reported as the current screen.
        mFirebaseAnalytics.setCurrentScreen(activity, contentName, null);
    }

    //言語変更
    public static void changeLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // A fresh Configuration that carries only the new locale is applied to this context's
        // resources.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, null);
    }
}
