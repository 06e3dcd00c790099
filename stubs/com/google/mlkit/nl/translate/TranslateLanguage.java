// Stand-in for ML Kit's TranslateLanguage: the offered language codes, and the code of a tag (null if not offered).
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TranslateLanguage {
    /**
     * Only these seventeen codes, fewer than ML Kit offers, so other supported languages give null
     * here.
     */
    private static final List<String> LANGUAGES = Arrays.asList(
            "ar", "de", "en", "es", "fr", "hi", "it", "ja", "ko", "nl", "pl", "pt", "ru", "sv", "tr", "uk", "zh");

    public static List<String> getAllLanguages() {
        return LANGUAGES;
    }

    public static String fromLanguageTag(String languageTag) {
        String code = languageTag.split("-")[0].toLowerCase(Locale.ROOT);
        return LANGUAGES.contains(code) ? code : null;
    }
}
