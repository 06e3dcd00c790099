// Stand-in for ML Kit's TranslateLanguage: b() the language codes, a(tag) the code of a tag (null if not offered).
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class c_2 {
    private static final List<String> LANGUAGES = Arrays.asList(
            "ar", "de", "en", "es", "fr", "hi", "it", "ja", "ko", "nl", "pl", "pt", "ru", "sv", "tr", "uk", "zh");

    public static List<String> b() {
        return LANGUAGES;
    }

    public static String a(String languageTag) {
        String code = languageTag.split("-")[0].toLowerCase(Locale.ROOT);
        return LANGUAGES.contains(code) ? code : null;
    }
}
