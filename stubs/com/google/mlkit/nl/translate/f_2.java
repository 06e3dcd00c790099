// Stand-in for ML Kit's Translator for one source/target pair: Z (model download) completes, L translates
// a text into the text marked with the target code, e.g. "[fr] text"; both through the Task API.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class f_2 {
    private final g_2 options;

    f_2(g_2 options) {
        this.options = options;
    }

    /** downloadModelIfNeeded */
    public Task<Void> Z(c.c.e.a.b.b_2 conditions) {
        return Tasks.forResult(null);
    }

    /** translate */
    public Task<String> L(String text) {
        return Tasks.forResult("[" + options.targetLanguage + "] " + text);
    }

    public void close() {
    }
}
