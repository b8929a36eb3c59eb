/*
 * Builds a Context whose resources use the stored content language, and sets the JVM default
 * locale to match. "zh-CN" is shortened to "zh", and any code outside the seven listed falls back
 * to "ja".
 */
package jp.co.drasavik.community_app.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

public class ContentLanguageSelecter {
    public static Context createSelectedLangContext(Context context){
        Prefs mPrefs = new Prefs(context);
        String lang = mPrefs.getContentLanguage();
        if (lang.equals("zh-CN")){
            lang = "zh";
        }
        // For example, a stored "fr" or an empty string ends up as "ja".
        if(!lang.equals("ja") && !lang.equals("en") && !lang.equals("zh") && !lang.equals("ko") && !lang.equals("vi") && !lang.equals("pt") && !lang.equals("es")){
            lang = "ja";
        }


        //新しい言語をセットする
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // create new context
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The caller must use the returned context for the chosen language to take effect.
        return context.createConfigurationContext(configuration);
    }
}
