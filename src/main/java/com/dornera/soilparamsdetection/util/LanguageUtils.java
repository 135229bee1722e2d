/*
 * Returns a Context whose locale matches the app's stored language setting. If nothing is stored
 * yet it saves the system language when that is Chinese, otherwise English. A new configuration
 * context is built only when the stored language differs from the current first locale; otherwise
 * the given context is returned.
 */
package com.dornera.soilparamsdetection.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class LanguageUtils {

    public static Context wrapContext(Context context){
        String lang = SpUtils.getInstance(context).getString(context, "app_language", "");
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        Log.i("当前语言","-->"+locale.getLanguage());
        if (TextUtils.isEmpty(lang)) {
            lang = locale.getLanguage();
            if (!"zh".equalsIgnoreCase(lang)) {
                lang = "en";
            }
            SpUtils.getInstance(context).put("app_language", lang);
        }
        Log.i("语言","-->"+lang );
        if (!lang.equalsIgnoreCase(locale.getLanguage())) {
            // The new Locale carries a language only, with no country.
            Locale newLocale = new Locale(lang);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(newLocale);
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
