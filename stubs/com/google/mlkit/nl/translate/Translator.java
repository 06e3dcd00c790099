// Stand-in for ML Kit's Translator for one source/target pair: the model download completes, and a text
// translates into the text marked with the target code, e.g. "[fr] text"; both through the Task API.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

public class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        // The conditions are ignored and nothing downloads; the task is already complete.
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        return Tasks.forResult("[" + options.targetLanguage + "] " + text);
    }

    public void close() {
    }
}
