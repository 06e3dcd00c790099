// Stand-in for ML Kit's TranslatorOptions; a_2 is its Builder (b source, c target, a build).
package com.google.mlkit.nl.translate;

public class g_2 {
    final String sourceLanguage;
    final String targetLanguage;

    private g_2(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public static class a_2 {
        private String sourceLanguage;
        private String targetLanguage;

        public a_2 b(String sourceLanguage) {
            this.sourceLanguage = sourceLanguage;
            return this;
        }

        public a_2 c(String targetLanguage) {
            this.targetLanguage = targetLanguage;
            return this;
        }

        public g_2 a() {
            return new g_2(sourceLanguage, targetLanguage);
        }
    }
}
