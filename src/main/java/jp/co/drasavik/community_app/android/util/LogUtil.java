/*
 * Logging helpers whose bodies are all empty, so each call has no effect whatever its arguments.
 */
package jp.co.drasavik.community_app.android.util;

public class LogUtil {

    public static void d(String tag, String text){
    }

    public static void dInt(String tag, String text, int value){
    }
    public static void dString(String tag, String text, String value){
    }
    public static void dObject(String tag, String text, Object value){
    }
}
