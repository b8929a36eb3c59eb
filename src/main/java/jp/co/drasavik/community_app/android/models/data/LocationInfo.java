/*
 * Represents one position fix as integer micro-degrees, a whole-number accuracy, a timestamp and a
 * LocationStatus. The four shorter constructors all delegate to the five-argument one. They
 * convert units, use the current DateUtil timestamp when none is given, and set SUCCESS as the
 * status.
 */
package jp.co.drasavik.community_app.android.models.data;

import jp.android.util.DateUtil;

/**
 * 位置情報。
 */
public class LocationInfo {

    /**
     * Sentinel values that LocationInfoManager.loadLocation falls back to when no location has
     * been stored.
     */
    public static final int LAT_DEFAULT = -1000;
    public static final int LON_DEFAULT = -1000;
    public static final int ACCURACY_DEFAULT = -1000;

    /**
     * 緯度。
     */
    private int latE6;

    /**
     * 経度。
     */
    private int lonE6;

    /**
     * 水平方向精度。
     */
    private int accuracy;

    /**
     * Unixタイムスタンプ。
     */
    private long timestamp;

    private LocationStatus locationStatus;

    public LocationInfo(double lat, double lon, float accuracy) {
        // Degrees become micro-degrees by multiplying by one million and casting, which truncates
        // toward zero, so 35.6812345 gives 35681234. The float accuracy is rounded half up by
        // Math.round, so 12.5f becomes 13.
        this((int) (lat * 1_000_000), (int) (lon * 1_000_000), Math.round(accuracy), DateUtil.getTimestamp(), LocationStatus.SUCCESS);
    }

    public LocationInfo(double lat, double lon, float accuracy, long timestamp) {
        this((int) (lat * 1_000_000), (int) (lon * 1_000_000), Math.round(accuracy), timestamp, LocationStatus.SUCCESS);
    }

    public LocationInfo(int latE6, int lonE6, float accuracy) {
        this(latE6, lonE6, Math.round(accuracy), DateUtil.getTimestamp(), LocationStatus.SUCCESS);
    }

    public LocationInfo(int latE6, int lonE6, float accuracy, long timestamp) {
        this(latE6, lonE6, Math.round(accuracy), timestamp, LocationStatus.SUCCESS);
    }

    public LocationInfo(int latE6, int lonE6, int accuracy, long timestamp, LocationStatus locationStatus) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.locationStatus = locationStatus;
    }

    public int getLatE6() {
        return latE6;
    }

    public int getLonE6() {
        return lonE6;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }
}
