// Stand-in for the MultiLanguages library (not served): wraps a context so that its resources
// resolve in the locale the app chose.
package com.github.jokar.multilanguages.library;

import android.content.Context;
import android.content.res.Configuration;

public final class MultiLanguage {

    private static LanguageLocalListener listener;

    public static void init(LanguageLocalListener languageLocalListener) {
        listener = languageLocalListener;
    }

    public static Context setLocal(Context context) {
        if (listener == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(listener.getSetLanguageLocale(context));
        return context.createConfigurationContext(configuration);
    }
}
