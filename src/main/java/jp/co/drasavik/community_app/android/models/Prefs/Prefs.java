/*
 * Stores the app's settings and cached data as entries in one private SharedPreferences file named
 * "app", with one getter and setter pair per entry. Most values are single entries: tokens, flags,
 * language, the selected city's codes, links, weather text, broadcast times, sensor axes and BLE
 * settings. Each is read with a fixed fallback and written with apply(). Location fixes are
 * handled differently. Latitude, longitude and acquisition time are each kept as a JSON array
 * string. Each of their setters reads the array, appends one value, trims it to the newest ten
 * through limitedList and writes it back, and deleteLocationInfo clears them with a blocking
 * commit().
 */
package jp.co.drasavik.community_app.android.models.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import jp.co.drasavik.community_app.android.util.Municipality;

import org.json.JSONArray;

/**
 * Keeps no copy of any value: every getter reads the SharedPreferences object directly. Because
 * the same file name is used every time, separate Prefs instances in one process see the same
 * entries and each other's writes.
 */
public class Prefs {

    /**
     * The store behind every getter and setter, assigned once in the constructor and never
     * replaced.
     */
    private SharedPreferences prefs;
    /**
     * The KEY_ fields hold entry names inside the "app" file. If one of these strings changes,
     * values saved under the old name can no longer be reached, since no getter reads that name
     * anymore.
     */
    private String KEY_UID = "keyUid";
    private String KEY_DEVICE_TOKEN = "keyDeviceToken";
    private String KEY_DEVICE_TOKEN_IS_CHANGED = "keyDeviceTokenIsChanged";
    private String KEY_PUSH_SETTING_IS_SAVED = "keyPushSettingSaved";
    private String KEY_DEVICE_IS_INVALID = "keyDeviceIsInvalid";
    private String KEY_ACCESS_TOKEN = "keyAccessToken";
    private String KEY_CONTENT_LANGUAGE = "contentLanguage";
    private String KEY_SELECT_LANGUAGE = "selectLanguage";
    private String KEY_SELECT_CITY_MENU_NUMBER = "selectCityMenuNumber";
    /**
     * The warning code saved by setCityWarningCode. Its entry is apart from KEY_AREA_CODE's, so
     * deleteLocationInfo leaves it.
     */
    private String KEY_WARNING_AREA_CODE = "areaCode";
    private String KEY_CITY_GROUP_CODE = "cityGroupCode";
    private String KEY_APP_AND_WEB_LINK = "appWebLink";
    private String KEY_GROUP_RSS_LINK = "groupRssLink";
    private String KEY_MOVE_LOGIN = "isMoveLogin";
    private String KEY_MOVE_SIGNUP = "isMoveSignUp";
    private String KEY_OSHIRASE_FLAG = "isOshiraseFlag";
    private String KEY_SELECTED_DOCUMENT_ID = "keySelectedDocumentId";
    private String KEY_IS_LOGIN = "isLogin";
    /**
     * These two keys hold JSON array strings of up to ten entries, not single coordinates.
     */
    private final String KEY_CURRENTLOCATION_LAT = "lat";
    private final String KEY_CURRENTLOCATION_LON = "lon";
    /**
     * The location's area code, which deleteLocationInfo removes. It is not the warning code.
     */
    private final String KEY_AREA_CODE = "locationAreaCode";
    /**
     * Holds a JSON array string in the same form as the lat and lon entries.
     */
    private final String KEY_CURRENT_ACQUISITION_TIME = "acquisitionTime";
    private final String KEY_OLD_LAT = "oldLat";
    private final String KEY_OLD_LON = "oldLon";
    private final String KEY_OLD_ACQUISITION_TIME = "oldAcquisitionTime";
    private String KEY_ANNOUNCED_TIME = "announcedTime";
    private String KEY_ANNOUNCED_DATE = "announcedDate";
    private String KEY_TODAY_TEMPERATURE_HIGH = "todayTemperatureHigh";
    private String KEY_TODAY_TEMPERATURE_LOW = "todayTemperatureLow";
    private String KEY_TOMORROW_TEMPERATURE_HIGH = "tomorrowTemperatureHigh";
    private String KEY_TOMORROW_TEMPERATURE_LOW = "tomorrowTemperatureLow";
    private String KEY_TODAY_TELOP = "todayTelop";
    private String KEY_TOMORROW_TELOP = "tomorrowTelop";
    private String KEY_CURRENT_TIME = "currentTime";
    private String KEY_FPNUMBER = "fpNumber";
    private String KEY_GYRO_VALUE_X = "KeyGyroValueX";
    private String KEY_GYRO_VALUE_Y = "KeyGyroValueY";
    private String KEY_GYRO_VALUE_Z = "KeyGyroValueZ";
    private String KEY_ACCELERATION_VALUE_X_FOR_LOCATIONSERVICE = "KeyAccelerationValueXForLocationService";
    private String KEY_ACCELERATION_VALUE_Y_FOR_LOCATIONSERVICE = "KeyAccelerationValueYForLocationService";
    private String KEY_ACCELERATION_VALUE_Z_FOR_LOCATIONSERVICE = "KeyAccelerationValueZForLocationService";
    private String KEY_LOCATION_PERMISSIED = "LocationPermissied";
    private String KEY_BLE_IMEI = "KeyBleImei";
    private String KEY_MIMAMORI_FLAG = "keyMimamoriFlag";
    private String KEY_LATEST_REFRESH_ACCESS_TOKEN = "keyLatestRefreshAccessToken";
    private Context context;

    /**
     * Opens the file named "app" in MODE_PRIVATE. Every instance uses this name, so all instances
     * share one set of entries.
     */
    public Prefs(Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        this.context = context;
    }

    public String getDeviceToken() {
        // Returns an empty string when no token has been saved.
        return prefs.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String deviceToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_DEVICE_TOKEN, deviceToken);
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value. The disk write happens later and reports no failure.
        editor.apply();
    }

    public boolean getDeviceTokenIsChanged() {
        // This flag and the other boolean entries fall back to false when they have never been
        // written.
        return prefs.getBoolean(KEY_DEVICE_TOKEN_IS_CHANGED, false);
    }

    public void setDeviceTokenIsChanged(boolean deviceTokenIsChanged) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DEVICE_TOKEN_IS_CHANGED, deviceTokenIsChanged);
        editor.apply();
    }

    public boolean getPushSettingSaved() {
        return prefs.getBoolean(KEY_PUSH_SETTING_IS_SAVED, false);
    }

    public void setPushSettingSaved(boolean pushSettingSaved) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PUSH_SETTING_IS_SAVED, pushSettingSaved);
        editor.apply();
    }

    public boolean getDeviceIsInvalid() {
        return prefs.getBoolean(KEY_DEVICE_IS_INVALID, false);
    }

    public void setDeviceIsInvalid(boolean deviceIsInvalid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DEVICE_IS_INVALID, deviceIsInvalid);
        editor.apply();
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.apply();
    }

    public String getUid() {
        return prefs.getString(KEY_UID, "");
    }

    public void setUid(String uid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_UID, uid);
        editor.apply();
    }

    public String getContentLanguage() {
        // Falls back to "ja" when no content language has been saved.
        return prefs.getString(KEY_CONTENT_LANGUAGE, "ja");
    }

    public void setContentLanguage(String contentLanguage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CONTENT_LANGUAGE, contentLanguage);
        editor.apply();
    }

    public Integer getSelectLanguage() {
        // Falls back to 0 when unset. The int is boxed into the Integer return type.
        return prefs.getInt(KEY_SELECT_LANGUAGE, 0);
    }

    public void setSelectLanguage(Integer selectLanguage) {
        SharedPreferences.Editor editor = prefs.edit();
        // Passing a null Integer throws a NullPointerException here, because putInt needs a
        // primitive int.
        editor.putInt(KEY_SELECT_LANGUAGE, selectLanguage);
        editor.apply();
    }

    /***
     * 利用ユーザの、メイン画面選択市区町村のメニュー番号を保存
     * @param selectCityMenuNumber
     */
    public void setSelectCityMenuNumber(int selectCityMenuNumber) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_SELECT_CITY_MENU_NUMBER, selectCityMenuNumber);
        editor.apply();
    }

    /***
     * 利用ユーザのメイン画面選択市区町村の警報コードを保存
     * @param warningCode
     */
    public void setCityWarningCode(String warningCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WARNING_AREA_CODE, warningCode);
        editor.apply();
    }

    /***
     * 利用ユーザのメイン画面選択市区町村のgroupCodeを保存
     * @param groupCode
     */
    public void setSelectCityGroupCode(String groupCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CITY_GROUP_CODE, groupCode);
        editor.apply();
    }

    /***
     * 利用ユーザのメイン画面選択市区町村のメニュー番号を取得
     * @return
     */
    public int getCityMenuNumber() {
        // Falls back to menu number 0 when no city has been saved.
        return prefs.getInt(KEY_SELECT_CITY_MENU_NUMBER, 0);
    }

    /***
     * 利用ユーザのメイン画面選択市区町村の警報コードを取得
     * @return
     */
    public String getCityWarningCode() {
        // With nothing saved, returns Municipality.HIMEJI's warning code rather than an empty
        // value. The entry read here is "areaCode", not the location's "locationAreaCode".
        return prefs.getString(KEY_WARNING_AREA_CODE, Municipality.HIMEJI.getWarningCode());
    }

    /***
     * 利用ユーザのメイン画面選択市区町村のgroupCodeを取得
     * @return
     */
    public String getSelectCityGroupCode() {
        // Falls back to Municipality.HIMEJI's group code, matching the fallback city used by
        // getCityWarningCode.
        return prefs.getString(KEY_CITY_GROUP_CODE, Municipality.HIMEJI.getGroupCode());
    }

    /***
     * あなたの街のリンクのURLを保存
     * @param appAndWebLink
     */
    public void setAppAndWebLink(String appAndWebLink) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_APP_AND_WEB_LINK, appAndWebLink);
        editor.apply();
    }

    /***
     * あなたの街のリンクのURLを取得
     * @return
     */
    public String getAppAndWebLink() {
        return prefs.getString(KEY_APP_AND_WEB_LINK, "");
    }

    /***
     * あなたの街のRSSリンクのURLを保存
     * @param groupRssLink
     */
    public void setGroupRssLink(String groupRssLink) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GROUP_RSS_LINK, groupRssLink);
        editor.apply();
    }

    /***
     * あなたの街のRSSリンクのURLを取得
     * @return
     */
    public String getGroupRssLink() {
        // Unlike getAppAndWebLink, this getter falls back to Municipality.HIMEJI's RSS URL instead
        // of an empty string.
        return prefs.getString(KEY_GROUP_RSS_LINK, Municipality.HIMEJI.getRssUrl());
    }

    /***
     * お知らせから遷移してきた場合のフラグを取得
     * @return
     */
    public boolean getIsOshiraseFlag() {
        return prefs.getBoolean(KEY_OSHIRASE_FLAG, false);
    }

    /***
     * お知らせから遷移してきた場合のフラグを保存
     * @param isOshiraseFlag
     */
    public void setIsOshiraseFlag(Boolean isOshiraseFlag) {
        SharedPreferences.Editor editor = prefs.edit();
        // isOshiraseFlag is a boxed Boolean, so passing null throws a NullPointerException when it
        // is unboxed for putBoolean. The same holds for the other Boolean setters.
        editor.putBoolean(KEY_OSHIRASE_FLAG, isOshiraseFlag);
        editor.apply();
    }

    /***
     * ログイン画面から遷移してきたかのフラグを取得
     * @return
     */
    public boolean getIsMoveLogin() {
        return prefs.getBoolean(KEY_MOVE_LOGIN, false);
    }

    /***
     * ログイン画面から遷移してきたかのフラグを保存
     * @param isMoveLogin
     */
    public void setIsMoveLogin(Boolean isMoveLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MOVE_LOGIN, isMoveLogin);
        editor.apply();
    }

    /***
     * サインアップ画面から遷移してきたかのフラグを取得
     * @return
     */
    public boolean getIsMoveSignUp() {
        return prefs.getBoolean(KEY_MOVE_SIGNUP, false);
    }

    /***
     * サインアップ画面から遷移してきたかのフラグを保存
     * @param isMoveSignUp
     */
    public void setIsMoveSignUp(Boolean isMoveSignUp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MOVE_SIGNUP, isMoveSignUp);
        editor.apply();
    }

    /***
     * セレクトされたDocumentIDを取得
     * @return
     */
    public String getSelectedDocumentId() {
        return prefs.getString(KEY_SELECTED_DOCUMENT_ID, "");
    }

    /***
     * セレクトされたDocumentIDを保存
     * @param selectedDocumentId
     */
    public void setSelectedDocumentId(String selectedDocumentId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SELECTED_DOCUMENT_ID, selectedDocumentId);
        editor.apply();
    }

    /***
     * マイページログイン済みかのフラグを取得
     * @return
     */
    public boolean getIsLogin() {
        return prefs.getBoolean(KEY_IS_LOGIN, false);
    }

    /***
     * マイページログイン済みかのフラグを保存
     * @param isLogin
     */
    public void setIsLogin(Boolean isLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_LOGIN, isLogin);
        editor.apply();
    }

    /***
     * LocationServiceから送られてくる、KDL（緯度）を取得
     * @return
     */
    public ArrayList<String> getCurrentLocationLat() {
        // Rebuilds the saved latitude list, oldest first, as a new ArrayList the caller may change
        // freely. With nothing saved it returns an empty list. If the saved text fails to parse,
        // the exception is printed and the values collected up to that point are returned; none
        // are collected when the array itself is malformed.
        ArrayList<String> array = new ArrayList<>();
        String dataListJSON = prefs.getString(KEY_CURRENTLOCATION_LAT, "");
        // Skips parsing when the entry is absent, because building a JSONArray from that fallback
        // text would throw.
        if (!dataListJSON.equals("")) {
            try {
                JSONArray dataListJSONArray = new JSONArray(dataListJSON);
                for (int i =0; i < dataListJSONArray.length(); i++) {
                    array.add(dataListJSONArray.getString(i));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        return array;
    }

    /***
     * LocationServiceから送られてくる、KDL（緯度）を保存
     * @param currentLocationLat
     */
    public void setCurrentLocationLat(String currentLocationLat) {
        // Works as read, append, trim, write. For example, with ten latitudes stored, the list
        // grows to eleven, limitedList drops the oldest, and ten are written back. If the stored
        // text could not be parsed, the getter returns an empty list, so the stored list restarts
        // with this one value.
        ArrayList<String> result = getCurrentLocationLat();
        result.add(currentLocationLat);
        // A JSONArray built from a list of strings turns each entry into a JSON string, which the
        // getter reads back with getString.
        JSONArray resultJSONArray = new JSONArray(limitedList(result));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENTLOCATION_LAT, resultJSONArray.toString());
        editor.apply();
    }

    /***
     * 保存する件数の上限を直近10件までとするメソッド
     * @param list
     * @return
     */
    public ArrayList<String> limitedList(ArrayList<String> list) {
        // Keeps only the newest ten entries. For example, a list of 13 becomes subList(3, 13),
        // which is the last ten, copied into a new ArrayList. A list of ten or fewer is returned
        // as the same object, unchanged, so the result is not always a copy.
        int maxLimit = 10;
        if (list.size() > maxLimit) {
            // The copy lets the result stand on its own: a subList is only a view backed by the
            // input list.
            ArrayList<String> limitedList = new ArrayList<>(list.subList((list.size()) - maxLimit, (list.size())));
            return limitedList;
        }
        return list;
    }

    /***
     * LocationServiceから送られてくる、各値を削除するメソッド
     */
    public void deleteLocationInfo() {
        // This clears the three rolling location lists and the location's area code. The
        // reference point under the oldLat, oldLon and oldAcquisitionTime keys is kept, so it
        // survives the reset.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_CURRENTLOCATION_LAT);
        editor.remove(KEY_CURRENTLOCATION_LON);
        editor.remove(KEY_AREA_CODE);
        editor.remove(KEY_CURRENT_ACQUISITION_TIME);
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // ends, unlike apply() in the setters. Its boolean result, which reports success, is not
        // used here.
        editor.commit();
    }

    /***
     * LocationServiceから送られてくる、KDL（経度）を取得
     * @return
     */
    public ArrayList<String> getCurrentLocationLon() {
        // Same parsing and fallbacks as getCurrentLocationLat, applied to the "lon" entry.
        ArrayList<String> array = new ArrayList<>();
        String dataListJSON = prefs.getString(KEY_CURRENTLOCATION_LON, "");
        if (!dataListJSON.equals("")) {
            try {
                JSONArray dataListJSONArray = new JSONArray(dataListJSON);
                for (int i =0; i < dataListJSONArray.length(); i++) {
                    array.add(dataListJSONArray.getString(i));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        return array;
    }

    /***
     * LocationServiceから送られてくる、KDL（経度）を保存
     * @param currentLocationLon
     */
    public void setCurrentLocationLon(String currentLocationLon) {
        // Each of the three lists is appended and trimmed on its own. The i-th longitude matches
        // the i-th latitude and time only if every fix calls all three setters exactly once.
        ArrayList<String> result = getCurrentLocationLon();
        result.add(currentLocationLon);
        JSONArray resultJSONArray = new JSONArray(limitedList(result));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENTLOCATION_LON, resultJSONArray.toString());
        editor.apply();
    }

    /***
     * LocationServiceから送られてくる、UNIX時間を取得
     * @return
     */
    public ArrayList<String> getAcquisitionTime() {
        ArrayList<String> array = new ArrayList<>();
        // Times are kept as the strings that were passed in. Nothing here converts or checks them
        // as numbers.
        String dataListJSON = prefs.getString(KEY_CURRENT_ACQUISITION_TIME, "");
        if (!dataListJSON.equals("")) {
            try {
                JSONArray dataListJSONArray = new JSONArray(dataListJSON);
                for (int i =0; i < dataListJSONArray.length(); i++) {
                    array.add(dataListJSONArray.getString(i));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        return array;
    }

    /***
     * LocationServiceから送られてくる、UNIX時間を保存
     * @param acquisitionTime
     */
    public void setAcquisitionTime(String acquisitionTime) {
        // Same read, append, trim and write cycle as setCurrentLocationLat, with a cap of ten
        // times.
        ArrayList<String> result = getAcquisitionTime();
        result.add(acquisitionTime);
        JSONArray resultJSONArray = new JSONArray(limitedList(result));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENT_ACQUISITION_TIME, resultJSONArray.toString());
        editor.apply();
    }

    /***
     * 防災無線の発表時間を取得
     * @return
     */
    public String getAnnouncedTime() {
        // The announced time and date are two separate string entries. Each falls back to an empty
        // string on its own.
        return prefs.getString(KEY_ANNOUNCED_TIME, "");
    }

    /***
     * 防災無線の発表時間を保存
     * @param announcedTime
     */
    public void setAnnouncedTime(String announcedTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ANNOUNCED_TIME, announcedTime);
        editor.apply();
    }

    /***
     * 防災無線の発表日を取得
     * @return
     */
    public String getAnnouncedDate() {
        return prefs.getString(KEY_ANNOUNCED_DATE, "");
    }

    /***
     * 防災無線の発表日を保存
     * @param announcedDate
     */
    public void setAnnouncedDate(String announcedDate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ANNOUNCED_DATE, announcedDate);
        editor.apply();
    }

    /***
     * ヘッダーに表示する “今日の最高気温” のデータを取得
     * @return
     */
    public String getTodayTemperatureHigh() {
        // This getter and the other three temperature getters fall back to "---" when no forecast
        // has been saved.
        return prefs.getString(KEY_TODAY_TEMPERATURE_HIGH, "---");
    }

    /***
     * ヘッダーに表示する “今日の最高気温” のデータを保存
     * @param todayHighTemperature
     */
    public void setTodayTemperatureHigh(String todayHighTemperature) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TODAY_TEMPERATURE_HIGH, todayHighTemperature);
        editor.apply();
    }

    /***
     * ヘッダーに表示する “今日の最低気温” のデータを取得
     * @return
     */
    public String getTodayTemperatureLow() {
        return prefs.getString(KEY_TODAY_TEMPERATURE_LOW, "---");
    }

    /***
     * ヘッダーに表示する “今日の最低気温” のデータを保存
     * @param todayLowTemperature
     */
    public void setTodayTemperatureLow(String todayLowTemperature) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TODAY_TEMPERATURE_LOW, todayLowTemperature);
        editor.apply();
    }

    /***
     * ヘッダーに表示する “翌日の最高気温” のデータを取得
     * @return
     */
    public String getTomorrowTemperatureHigh() {
        return prefs.getString(KEY_TOMORROW_TEMPERATURE_HIGH, "---");
    }

    /***
     * ヘッダーに表示する “翌日の最高気温” のデータを保存
     * @param tomorrowHigh
     */
    public void setTomorrowTemperatureHigh(String tomorrowHigh) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOMORROW_TEMPERATURE_HIGH, tomorrowHigh);
        editor.apply();
    }

    /***
     * ヘッダーに表示する “翌日の最低気温” のデータを取得
     * @return
     */
    public String getTomorrowTemperatureLow() {
        return prefs.getString(KEY_TOMORROW_TEMPERATURE_LOW, "---");
    }

    /***
     * ヘッダーに表示する “翌日の最低気温” のデータを保存
     * @param tomorrowLow
     */
    public void setTomorrowTemperatureLow(String tomorrowLow) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOMORROW_TEMPERATURE_LOW, tomorrowLow);
        editor.apply();
    }

    /***
     * 直近一時間の天気を取得
     * @return
     */
    public String getTodayTelop() {
        // The two weather text entries are separate. Each falls back to an empty string when
        // unset.
        return prefs.getString(KEY_TODAY_TELOP, "");
    }

    /***
     * 直近一時間の天気を保存
     * @param todayTelop
     */
    public void setTodayTelop(String todayTelop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TODAY_TELOP, todayTelop);
        editor.apply();
    }

    /***
     * 明日以降の天気を取得
     * @return
     */
    public String getTomorrowTelop() {
        return prefs.getString(KEY_TOMORROW_TELOP, "");
    }

    /***
     * 明日以降の天気を保存
     * @param tomorrowTelop
     */
    public void setTomorrowTelop(String tomorrowTelop ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOMORROW_TELOP, tomorrowTelop);
        editor.apply();
    }

    /***
     * 現在時刻を取得
     * @return
     */
    public Long getCurrentTime() {
        // Returns 0 when no time has been saved. The long is boxed into the Long return type.
        return prefs.getLong(KEY_CURRENT_TIME, 0);
    }

    /***
     * 現在時刻を保存
     * @param currentTime
     */
    public void setCurrentTime(Long currentTime) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null currentTime throws a NullPointerException when it is unboxed for putLong.
        editor.putLong(KEY_CURRENT_TIME, currentTime);
        editor.apply();
    }

    /**
     * 防災無線のfpNumberを取得
     * @return
     */
    public String getFpNumber() {
        return prefs.getString(KEY_FPNUMBER, "");
    }

    /**
     * 防災無線のfpNumberを保存
     * @param fpNumber
     */
    public void setFpNumber(String fpNumber) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FPNUMBER, fpNumber);
        editor.apply();
    }

    /** ジャイロの各軸の値保存と取得 */
    public ArrayList<Float> getGyroValues() {
        // Returns a new three-element list in X, Y, Z order. Each axis falls back to 0 on its own.
        ArrayList<Float> gyroValues = new ArrayList<>();
        Float gyroValuesX = prefs.getFloat(KEY_GYRO_VALUE_X, 0);
        Float gyroValuesY = prefs.getFloat(KEY_GYRO_VALUE_Y, 0);
        Float gyroValuesZ = prefs.getFloat(KEY_GYRO_VALUE_Z, 0);

        gyroValues.add(gyroValuesX);
        gyroValues.add(gyroValuesY);
        gyroValues.add(gyroValuesZ);

        return gyroValues;
    }

    public void setGyroValues(Float gyroValueX, Float gyroValueY, Float gyroValueZ) {
        // All three puts go through one editor, so one apply() publishes the three axes together
        // rather than one at a time. A null Float throws a NullPointerException when it is
        // unboxed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(KEY_GYRO_VALUE_X, gyroValueX);
        editor.putFloat(KEY_GYRO_VALUE_Y, gyroValueY);
        editor.putFloat(KEY_GYRO_VALUE_Z, gyroValueZ);
        editor.apply();
    }

    /**
     * 加速度センサーの値をLocationServiceに渡したい時用
     * @return
     */
    public ArrayList<Float> getAccelerationValuesForLocationService() {
        // Reads the three acceleration entries, which are separate from the gyro entries, into a
        // list in X, Y, Z order, with 0 for any unset axis.
        ArrayList<Float> gyroValues = new ArrayList<>();
        Float gyroValuesX = prefs.getFloat(KEY_ACCELERATION_VALUE_X_FOR_LOCATIONSERVICE, 0);
        Float gyroValuesY = prefs.getFloat(KEY_ACCELERATION_VALUE_Y_FOR_LOCATIONSERVICE, 0);
        Float gyroValuesZ = prefs.getFloat(KEY_ACCELERATION_VALUE_Z_FOR_LOCATIONSERVICE, 0);

        gyroValues.add(gyroValuesX);
        gyroValues.add(gyroValuesY);
        gyroValues.add(gyroValuesZ);

        return gyroValues;
    }

    /**
     * 加速度センサーの値をLocationServiceに渡したい時用
     * @param gyroValueX
     * @param gyroValueY
     * @param gyroValueZ
     */
    public void setAccelerationValuesForLocationService(Float gyroValueX, Float gyroValueY, Float gyroValueZ) {
        // Like setGyroValues, this writes all three axes in one apply(), under the acceleration
        // keys.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(KEY_ACCELERATION_VALUE_X_FOR_LOCATIONSERVICE, gyroValueX);
        editor.putFloat(KEY_ACCELERATION_VALUE_Y_FOR_LOCATIONSERVICE, gyroValueY);
        editor.putFloat(KEY_ACCELERATION_VALUE_Z_FOR_LOCATIONSERVICE, gyroValueZ);
        editor.apply();
    }

    public void setSize(int size) {
        SharedPreferences.Editor editor = prefs.edit();
        // The entry name is the literal "int" rather than a KEY_ field. getSize reads the same
        // literal.
        editor.putInt("int", size);
        editor.apply();
    }

    public int getSize() {
        // Returns 0 when setSize has never been called.
        return prefs.getInt("int", 0);
    }

    /***
     * 位置情報をLocationServiceから取得するためのパーミッションを取得
     * @return
     */
    public boolean getLocationPermissied() {
        return prefs.getBoolean(KEY_LOCATION_PERMISSIED, false);
    }

    /***
     * 位置情報をLocationServiceから取得するためのパーミッションを保存
     * @param isPermissied
     */
    public void setLocationPermissied(boolean isPermissied) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_LOCATION_PERMISSIED, isPermissied);
        editor.apply();
    }

    /***
     * 基準点となる座標（緯度）を取得
     * @return
     */
    public String getOldLat() {
        // Falls back to an empty string when no reference point has been saved.
        return prefs.getString(KEY_OLD_LAT, "");
    }

    /***
     * 基準点となる座標（緯度）を保存
     * @param lat
     */
    public void setOldLat(String lat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_OLD_LAT, lat);
        editor.apply();
    }

    /***
     * 基準点となる座標（経度）を取得
     * @return
     */
    public String getOldLon() {
        return prefs.getString(KEY_OLD_LON, "");
    }

    /***
     * 基準点となる座標（経度）を保存
     * @param lon
     */
    public void setOldLon(String lon) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_OLD_LON, lon);
        editor.apply();
    }

    /***
     * 基準点となるUNIX時間を取得
     * @return
     */
    public String getOldAcquisitionTime() {
        // Falls back to the string "0", unlike getOldLat and getOldLon.
        return prefs.getString(KEY_OLD_ACQUISITION_TIME, "0");
    }

    /***
     * 基準点となるUNIX時間を保存
     * @param oldAcquisitionTime
     */
    public void setOldAcquisitionTime(String oldAcquisitionTime) {
        SharedPreferences.Editor editor = prefs.edit();
        // The reference point's time is a single string entry. It is separate from the ten-entry
        // acquisition-time list, and deleteLocationInfo does not clear it.
        editor.putString(KEY_OLD_ACQUISITION_TIME, oldAcquisitionTime);
        editor.apply();
    }

    /***
     * 見守り設定のBLEデバイス情報を取得
     * @return
     */
    public String getBleImei() {
        // Falls back to an empty string when no BLE device has been saved.
        return prefs.getString(KEY_BLE_IMEI, "");
    }

    /***
     * 見守り設定のBLEデバイス情報を保存
     * @param Imei
     */
    public void setBleImei(String Imei) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BLE_IMEI, Imei);
        editor.apply();
    }

    /***
     * BLEを見守りとして登録しているか否かの取得
     * @return
     */
    public boolean getMimamoriFlag() {
        return prefs.getBoolean(KEY_MIMAMORI_FLAG, false);
    }

    /***
     * BLEを見守りとして登録しているか否かを保存
     * @param flg
     */
    public void setMimamoriFlag(boolean flg) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MIMAMORI_FLAG, flg);
        editor.apply();
    }

    /** アクセストークンを最後に更新した時刻の取得と保存 */
    public long getLatestRefreshAccessToken() {
        // Returns 0 when setLatestRefreshAccessToken has never been called.
        return prefs.getLong(KEY_LATEST_REFRESH_ACCESS_TOKEN, 0);
    }

    public void setLatestRefreshAccessToken() {
        SharedPreferences.Editor editor = prefs.edit();
        // Takes no argument and stamps the time of this call. Date.getTime() gives milliseconds
        // since the epoch, the same unit as System.currentTimeMillis().
        Date date = new Date();
        editor.putLong(KEY_LATEST_REFRESH_ACCESS_TOKEN, date.getTime());
        editor.apply();
    }
}
