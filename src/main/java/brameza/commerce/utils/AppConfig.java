/*
 * One shared instance; isChinese reads the default locale on every call, so a locale change takes
 * effect at the next call.
 */
package brameza.commerce.utils;

import java.util.Locale;

/**
 * The app's settings that come from the device.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
