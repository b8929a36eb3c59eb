/*
 * Keeps the latest LocationInfo in a private SharedPreferences file named "location" and reads it
 * back. storeLocation writes latitude, longitude, accuracy and timestamp, loadLocation rebuilds a
 * LocationInfo from those four keys, and isValid compares the stored timestamp with DateUtil's
 * current one. The status is not written.
 */
package jp.co.drasavik.community_app.android.models.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.android.util.DateUtil;

/**
 * 位置情報管理クラス。
 */
public class LocationInfoManager {

    private final String PREFERENCE_FILE_NAME_LOCATION = "location";

    private final String PREFERENCE_KEY_LAT = "lat";

    private final String PREFERENCE_KEY_LON = "lon";

    private final String PREFERENCE_KEY_ACCURACY = "accuracy";

    private final String PREFERENCE_KEY_TIMESTAMP = "timestamp";

    /**
     * 値が有効であるタイムスタンプの差分（秒）。
     */
    private final long AVAILABLE_TIMESTAMP = 300;

    private SharedPreferences sharedPreferences;

    public LocationInfoManager(Context context){
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME_LOCATION, Context.MODE_PRIVATE);
    }

    /**
     * 有効期限内かどうか。
     * @return 有効かどうか
     */
    public boolean isValid(){
        long registeredDatetime = sharedPreferences.getLong(PREFERENCE_KEY_TIMESTAMP, 0);
        // With a stored timestamp T, a check at T + 300 returns true and a check at T + 301
        // returns false. When nothing is stored, the default 0 makes the difference the whole
        // current timestamp, so any current value above 300 gives false.
        return DateUtil.getTimestamp() - registeredDatetime <= AVAILABLE_TIMESTAMP;
    }

    public void storeLocation(LocationInfo locationInfo){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_KEY_LAT, locationInfo.getLatE6());
        editor.putInt(PREFERENCE_KEY_LON, locationInfo.getLonE6());
        editor.putInt(PREFERENCE_KEY_ACCURACY, locationInfo.getAccuracy());
        editor.putLong(PREFERENCE_KEY_TIMESTAMP, locationInfo.getTimestamp());
        editor.commit();
    }

    public LocationInfo loadLocation(){
        int lat = sharedPreferences.getInt(PREFERENCE_KEY_LAT, LocationInfo.LAT_DEFAULT);
        int lon = sharedPreferences.getInt(PREFERENCE_KEY_LON, LocationInfo.LON_DEFAULT);
        int accuracy = sharedPreferences.getInt(PREFERENCE_KEY_ACCURACY, LocationInfo.ACCURACY_DEFAULT);
        long timestamp = sharedPreferences.getLong(PREFERENCE_KEY_TIMESTAMP, 0);
        // Missing keys fall back to the -1000 sentinels and 0. The int accuracy widens to float
        // and selects the four-argument constructor, which rounds it back and always sets status
        // SUCCESS.
        return new LocationInfo(lat, lon, accuracy, timestamp);
    }

}
