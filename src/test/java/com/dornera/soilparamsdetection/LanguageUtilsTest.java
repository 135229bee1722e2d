/*
 * Checks the app_language setting. A first start of MainActivity stores the system's language, and
 * a stored language overrides the system locale, both in a context wrapped by LanguageUtils and in
 * MainActivity's own strings.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dornera.soilparamsdetection.activity.MainActivity;
import com.dornera.soilparamsdetection.util.LanguageUtils;
import com.dornera.soilparamsdetection.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    private static String savedLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the stored value through a fresh SpUtils, which uses the same preferences file as
        // the app.
        return SpUtils.getInstance(app).getString(app, "app_language", "");
    }

    @Test
    public void firstStartSavesEnglishOnAnEnglishSystem() {
        Robolectric.setupActivity(MainActivity.class);
        // Robolectric's default system language is English.
        assertEquals("en", savedLanguage());
    }

    @Test
    @Config(qualifiers = "zh")
    public void firstStartSavesChineseOnAChineseSystem() {
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("zh", savedLanguage());
    }

    @Test
    public void savedChineseIsAppliedOnAnEnglishSystem() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.getInstance(app).put("app_language", "zh");
        // The system stays English here, so Chinese can only come from the stored value.
        Context wrapped = LanguageUtils.wrapContext(app);
        assertEquals("zh", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // android.R.string.cancel is a framework string, so getting its Chinese text shows that
        // the wrapped resources really load the stored locale.
        assertEquals("取消", wrapped.getString(android.R.string.cancel));
        assertEquals("取消", Robolectric.setupActivity(MainActivity.class).getString(android.R.string.cancel));
    }
}
