// Stand-in for the MultiLanguages library (not served): tells the library which locale the app chose.
package com.github.jokar.multilanguages.library;

import android.content.Context;

import java.util.Locale;

public interface LanguageLocalListener {
    Locale getSetLanguageLocale(Context context);
}
