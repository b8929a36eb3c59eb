/*
 * Looks up warning-code master rows through a single process-wide instance that holds a SQLite
 * database. getInstance fixes the database on its first call. getWarningCode queries the
 * WarningCode table by code, takes the name column for the default locale's language, and records
 * each entry found in a static map. closeDB closes that shared database, after which lookups
 * return an unfilled WarningCode.
 */
package jp.co.drasavik.community_app.android.models.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class SQLiteMasterData {

    private static HashMap<String,WarningCode> warningCodeMap = new HashMap<>();

    private static SQLiteDatabase db = null;

    private static SQLiteMasterData instance = null;

    private String language;

    private SQLiteMasterData(SQLiteDatabase db) {
        SQLiteMasterData.db = db;
    }

    public void closeDB() {
        db.close();
    }

    /**
     * Only the first call's database is kept; later calls return the same instance and ignore
     * their argument. Class-level synchronization stops two concurrent first calls from creating
     * two instances.
     */
    public synchronized static SQLiteMasterData getInstance(SQLiteDatabase _db) {
        if(instance == null) {
            instance = new SQLiteMasterData(_db);
        }
        return instance;
    }

    public WarningCode getWarningCode(String _code) {
        // 既に検索済みの場合はMapを作り直す
        if(warningCodeMap.containsKey(_code)) {
            warningCodeMap = new HashMap<>();
        }

        WarningCode warningCode = new WarningCode();
        Cursor cursor = null;

        // When the database is missing or closed, a fresh WarningCode is returned without running
        // the query.
        if (db == null || !db.isOpen()) {
            return warningCode;
        }

        try {
            String query = "select * from WarningCode where code = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(_code)});
            if (cursor.moveToFirst()) {
                warningCode.setType(cursor.getString(0));
                warningCode.setCode(String.valueOf(cursor.getInt(1)));

                String lang = Locale.getDefault().getLanguage();

                // The name column follows the language: ja reads column 2, ko column 4, zh column
                // 6, and any other language, such as en, reads column 3.
                switch (lang) {
                    case "ja":
                        warningCode.setName(cursor.getString(2));
                        break;
                    case "ko":
                        warningCode.setName(cursor.getString(4));
                        break;
                    case "zh":
                        warningCode.setName(cursor.getString(6));
                        break;
                    default:
                        warningCode.setName(cursor.getString(3));
                        break;
                }
                // Mapに登録
                warningCodeMap.put(warningCode.getCode(), warningCode);
            }
        } catch (Exception e){
            // Any exception is printed and logged under tag "DB", and the WarningCode is returned
            // with whatever fields were already set.
            e.printStackTrace();
            Log.d("DB","DB操作失敗");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return warningCode;
    }

}
