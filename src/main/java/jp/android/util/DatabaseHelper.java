/*
 * Creates and opens the local master database through SQLiteOpenHelper. The first open of
 * master.db runs onCreate, which builds the WarningCode table and fills it from the fixed rows in
 * WARNING_CODES, and openDb hands out the connection. Rows are bound by position, so each inner
 * array must list the seven columns in table order.
 */
package jp.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The master database. Its WarningCode table holds the JMA warning codes (type "3" special
 * warnings, "2" warnings) with their names; SQLiteMasterData reads its columns by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares the stored version with DB_VERSION to decide whether onCreate or
     * onUpgrade runs. onUpgrade does nothing, so raising the version would leave an existing table
     * as it is.
     */
    private static final String DB_NAME = "master.db";
    private static final int DB_VERSION = 1;

    // type, code, ja, en (default), ko, zh_tw, zh (zh_cn)
    private static final String[][] WARNING_CODES = {
            {"3", "32", "暴風雪特別警報", "Blizzard Emergency Warning", "폭풍설 특별경보", "暴風雪特別警報", "暴风雪特别警报"},
            {"3", "33", "大雨特別警報", "Heavy Rain Emergency Warning", "호우 특별경보", "大雨特別警報", "大雨特别警报"},
            {"3", "35", "暴風特別警報", "Storm Emergency Warning", "폭풍 특별경보", "暴風特別警報", "暴风特别警报"},
            {"3", "36", "大雪特別警報", "Heavy Snow Emergency Warning", "대설 특별경보", "大雪特別警報", "大雪特别警报"},
            {"3", "37", "波浪特別警報", "High Wave Emergency Warning", "파랑 특별경보", "波浪特別警報", "波浪特别警报"},
            {"3", "38", "高潮特別警報", "Storm Surge Emergency Warning", "해일 특별경보", "高潮特別警報", "风暴潮特别警报"},
            {"2", "2", "暴風雪警報", "Blizzard Warning", "폭풍설 경보", "暴風雪警報", "暴风雪警报"},
            {"2", "3", "大雨警報", "Heavy Rain Warning", "호우 경보", "大雨警報", "大雨警报"},
            {"2", "4", "洪水警報", "Flood Warning", "홍수 경보", "洪水警報", "洪水警报"},
            {"2", "5", "暴風警報", "Storm Warning", "폭풍 경보", "暴風警報", "暴风警报"},
            {"2", "6", "大雪警報", "Heavy Snow Warning", "대설 경보", "大雪警報", "大雪警报"},
            {"2", "7", "波浪警報", "High Wave Warning", "파랑 경보", "波浪警報", "波浪警报"},
            {"2", "8", "高潮警報", "Storm Surge Warning", "해일 경보", "高潮警報", "风暴潮警报"},
    };

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first call creates the file, and onCreate runs before the connection is returned.
     */
    public SQLiteDatabase openDb() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so a duplicate code among the rows makes its insert throw
        // inside onCreate.
        db.execSQL("create table WarningCode (type text, code integer primary key, name_ja text, name_en text, name_ko text, name_zh_tw text, name_zh text)");
        for (String[] row : WARNING_CODES) {
            // The seven strings of a row fill the placeholders in column order: type, code, then
            // the names in ja, en, ko, zh_tw and zh.
            db.execSQL("insert into WarningCode values (?, ?, ?, ?, ?, ?, ?)", row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
