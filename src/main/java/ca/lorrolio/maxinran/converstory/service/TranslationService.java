/*
 * Translates short texts with on-device ML Kit models and remembers the results. One shared
 * instance keeps a source and target language, the translator for that pair, a cache keyed by
 * normalized text and a list of pending tasks. translate() answers from the cache, joins a pending
 * task for the same key, or starts a new task; task results come back through onTaskResult, which
 * caches them and hands them to every listener. Changing the target language persists it, clears
 * the cache and cancels pending tasks. The class also shows the first-run intro dialog and the
 * language picker, whose selection sets the target language and the caption preference.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.converstory.R;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TranslationService {
    /**
     * Created when the class loads; the constructor reads SharedPreferences through
     * MyApplication.getContext(), so that context must be available before this class is first
     * touched.
     */
    public static final TranslationService instance = new TranslationService();

    // Languages
    private final ArrayList<Language> languages;
    private Language sourceLanguage;
    private Language targetLanguage;
    // Tasks
    private final ArrayList<TranslationTask> pendingTasks;
    // Cache
    private final HashMap<String, Translation> cache;
    // Intro Dialogue
    private int introState;

    /**
     * Stays null while the source and target codes are equal, and translate() returns false in
     * that state.
     */
    private Translator translator;

    /**
     * When no target is saved, the target falls back to the source, so refreshTranslator creates
     * no translator until a different target is set.
     */
    TranslationService() {
        this.languages = new ArrayList<Language>();
        this.pendingTasks = new ArrayList<TranslationTask>();
        this.cache = new HashMap<>();
        this.introState = 0;
        Language source = TranslationService.loadLanguage("src_lang");
        loadLanguages();
        this.sourceLanguage = (source == null) ? Language.ENGLISH : source;
        Language target = TranslationService.loadLanguage("trg_lang");
        this.targetLanguage = (target == null) ? sourceLanguage : target;
        refreshTranslator();
    }

    /* Helpers */

    private synchronized void refreshTranslator() {
        // A translator is rebuilt only when the pair key changes. For example, going from en-fr to
        // en-de closes the en-fr model, while setting fr again keeps the existing one.
        if (!targetLanguage.code.equals(sourceLanguage.code)) {
            String key = Translator.keyFor(sourceLanguage, targetLanguage);
            if (translator==null || !translator.key.equals(key)) {
                releaseTranslator();
                this.translator = new Translator(key, sourceLanguage, targetLanguage);
            }
        } else {
            releaseTranslator();
        }
    }

    private boolean isCaptionEnabled() {
        return Boolean.parseBoolean(PrefsHelper.getPref(MyApplication.getContext(), "caption", true).toString());
    }

    /**
     * The field is cleared before close() so the closed instance is no longer reachable through
     * this.translator.
     */
    private synchronized void releaseTranslator() {
        if (translator!=null) {
            Translator transToDelete = this.translator;
            this.translator = null;
            transToDelete.close();
        }
    }

    private void onIntroCancelled(Callback cb, DialogInterface di, int btn) {
        this.introState=2;
        cb.onDone();
    }

    /**
     * introState becomes 2 only when the language dialog's Close button runs, not when the intro
     * is confirmed.
     */
    private void onIntroConfirmed(Activity activity, Callback cb, DialogInterface di, int btn) {
        showLanguageDialog(activity, new Callback() {
            @Override
            public void onDone() {
                introState=2;
                if (cb!=null){
                    cb.onDone();
                }
            }
        });
    }

    /**
     * Returns null when the key is missing or empty; otherwise it parses the stored
     * "code-displayName" form.
     */
    private static Language loadLanguage(String key) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("TranslationService", Context.MODE_PRIVATE);
        String code = prefs.getString(key, null);
        return (code == null || code.isEmpty()) ? null : new Language(code);
    }

    /**
     * English is added first, so it sits at index 0; the picker's option 1 relies on this order.
     * The other codes get names from Locale.getDisplayName() in the device's default locale, and
     * tags with no code are skipped.
     */
    private void loadLanguages() {
        List<String> langs = TranslateLanguage.getAllLanguages();
        languages.add(Language.ENGLISH);
        for (String langTag : langs) {
            String code = TranslateLanguage.fromLanguageTag(langTag);
            if (code==null)
                continue;
            if (!code.equals(Language.ENGLISH.code)) {
                Locale thisLanguage = new Locale(code);
                String language = thisLanguage.getDisplayName();
                languages.add(new Language(code, language));
            }
        }
    }

    private static void saveLanguage(String key, Language lang) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("TranslationService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, lang.serialize());
        editor.apply();
    }

    private void setCaptionEnabled(boolean enabled) {
        PrefsHelper.putPref(MyApplication.getContext(), "caption", enabled);
    }

    /**
     * Removes every whitespace character and lowercases with Locale.ROOT, so " Hello World "
     * becomes "helloworld". Null input, or input that is only whitespace, returns null.
     */
    private static String normalize(String text) {
        String key = null;
        if (text != null && !text.isEmpty()) {
            text = text.replaceAll("\\s", "");
            if (!text.isEmpty())
                key = text.toLowerCase(Locale.ROOT);
        }
        return key;
    }

    /* Callbacks */
    protected void deliver(Translation translation, TranslationCallback callback){
        if (callback!=null)
            callback.onResult(translation);
    }

    protected void deliverAll(Translation translation, ArrayList<TranslationCallback> callbacks){
        if(callbacks!=null){
            for (TranslationCallback callback : callbacks){
                deliver(translation,callback);
            }
        }
    }

    /* Event */
    protected synchronized void onTaskResult(TranslationTask task, Translation translation, Object callbackObject, Boolean allowCaching) {
        // A null task means a cache hit. For a real task, a task that is no longer pending was
        // dropped by setTargetLanguage, so its result is discarded and not delivered.
        String key = null;
        if (task!=null) {
            if (!this.pendingTasks.contains(task)){
                //Task must have been cancelled!
                return;
            }
            key = task.key;
            this.pendingTasks.remove(task);
        }
        // Tasks pass !isCancelled() and cache hits pass false, so a cached entry is never stored
        // again. Results with no translated text are never cached.
        if (allowCaching && translation.hasTranslation()) {
            key = (key != null) ? key : TranslationService.normalize(translation.sourceText);
            if (key != null)
                this.cache.put(key, translation);
        }
        // callbackObject is either a task's listener list or one caller callback from the cache
        // path; any other type is ignored.
        if(callbackObject!=null){
            if(callbackObject instanceof ArrayList){
                ArrayList<TranslationCallback> cbList = (ArrayList<TranslationCallback>) callbackObject;
                deliverAll(translation,cbList);
            }
            else if(callbackObject instanceof TranslationCallback){
                TranslationCallback cb = (TranslationCallback) callbackObject;
                deliver(translation,cb);
            }
        }
    }

    /* Mutators */
    public synchronized void setTargetLanguage(Language language) {
        // Selecting the current target again only makes sure the translator matches the pair; the
        // cache and pending tasks are kept.
        if (targetLanguage !=null && targetLanguage.matches(language)) {
            refreshTranslator();
            return;
        }
        this.targetLanguage = language;
        saveLanguage("trg_lang", this.targetLanguage);

        // Cached translations and running tasks belong to the old target language, so they are
        // dropped. onTaskResult then discards their late results because they are no longer
        // pending.
        this.cache.clear();
        for (TranslationTask task : this.pendingTasks) {
            task.cancel();
        }
        this.pendingTasks.clear();
        refreshTranslator();
    }

    /**
     * introState 0 means not yet checked, 1 means the intro dialog is open, and 2 means done.
     * While the dialog is open the callback is left to the dialog's buttons, and the shown flag is
     * saved right after show(), so the intro appears at most once per install.
     */
    public void checkIntro(Activity activity, final Callback callback) {
        if (activity!=null && this.introState==0) {
            SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("TranslationService", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("languages_intro_shown", false)) {
                this.introState=1;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_languages_intro, null);
                builder.setView(view);
                builder.setCancelable(false);
                // The positive button carries the languages_intro_cancel label and leads to
                // onIntroCancelled; the negative button leads to the language dialog.
                builder.setPositiveButton(R.string.languages_intro_cancel, (dialog, btn) -> {
                    onIntroCancelled(callback,dialog,btn);
                });
                builder.setNegativeButton(R.string.languages_intro_confirm, (dialog, btn) ->{
                    onIntroConfirmed(activity, callback, dialog, btn);
                });
                builder.show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("languages_intro_shown", true);
                editor.apply();
                return;
            }
            this.introState=2;
        }
        // In state 1 nothing is called here; the intro dialog calls the callback when the user
        // closes it.
        if (this.introState==2 && callback!=null) {
            callback.onDone();
        }
    }

    public void showLanguageDialog(Activity activity, final Callback cb) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.language_dialog_title);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_languages, null);
        builder.setView(view);

        RadioGroup radioGroup = view.findViewById(R.id.languages_options);
        List<Language> languages = getLanguages();
        Language targetLang = getTargetLanguage();

        boolean captionsOff = !isCaptionEnabled();
        // The "Captions Off" button is always child 0, so language i is child i + 1.
        RadioButton captionButton = new RadioButton(radioGroup.getContext());
        captionButton.setText("Captions Off");
        radioGroup.addView(captionButton);

        if (captionsOff) {
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
        for (int i = 0; i < languages.size(); i++) {
            Language lang = languages.get(i);
            RadioButton button = new RadioButton(radioGroup.getContext());
            button.setText(lang.displayName);
            radioGroup.addView(button);
            if (!captionsOff && lang.matches(targetLang)) {
                radioGroup.check(radioGroup.getChildAt(i + 1).getId());
            }
        }
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps the checked id back to a child index. Index 0 sets English as the
                        // target and turns captions off; index 2 selects languages.get(1) and
                        // turns captions on.
                        int childCount = radioGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            if (checkedId != radioGroup.getChildAt(i).getId()) {
                                continue;
                            }
                            // The first option turns captions off
                            setTargetLanguage((i == 0) ? Language.ENGLISH : languages.get(i - 1));
                            setCaptionEnabled((i!=0));
                            break;
                        }
                    }
                }
        );

        builder.setNegativeButton("Close", (dialog, btn) -> {
            dialog.dismiss();
            if (cb != null) {
                cb.onDone();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /* Business */
    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }


    /**
     * Returns true when a result will reach the callback, either at once from the cache or later
     * from a task; it returns false when no call will be made. Text of length 2 or less, such as
     * "ok", is rejected.
     */
    public synchronized boolean translate(String searchText, TranslationCallback callback) {

        if (searchText==null || searchText.length()<=2) {
            // too short
            return false;
        }

        Translator trans = this.translator;
        if (trans==null) {
            return false;
        }
        // The first call with a model that is not ready starts the download and returns false, so
        // callers must retry later; download() does nothing while a download is already running.
        if (!trans.isReady()) {
            trans.download();
            return false;
        }
        String key = TranslationService.normalize(searchText);
        if (key==null) {
            return false;
        }
        Language source = this.sourceLanguage;
        Language target = this.targetLanguage;
        if (source==null || target==null || target.matches(source)) {
            return false;
        } else if (this.cache.containsKey(key)) {
            Translation translation = this.cache.get(key);
            // Cache hits are delivered on the caller's thread before translate() returns.
            onTaskResult(null, translation, callback, false);
        } else {
            // Requests with the same normalized key share one task; "Dog" and "dog " both join the
            // task for "dog".
            for (TranslationTask task : this.pendingTasks) {
                if (task.key.equals(key)) {
                    task.addListener(callback);
                    return true;
                }
            }
            TranslationTask task = new TranslationTask();
            task.service = this;
            task.key = key;
            task.text = searchText;
            task.addListener(callback);
            this.pendingTasks.add(task);
            task.start(trans);
        }
        return true;
    }

    /* Translator */

    private class TranslationTask {
        protected TranslationService service;
        /**
         * key is the normalized cache key; text is the caller's original string, which is what
         * gets translated.
         */
        protected String key;
        protected String text;
        private final String label = "TranslationTask";
        private ArrayList<TranslationCallback> listeners = new ArrayList<TranslationCallback>();
        private boolean cancelled = false;

        protected synchronized void addListener(TranslationCallback listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        public synchronized void cancel() {
            cancelled = true;
        }

        /**
         * If the translator returns no Task (it is not ready or it threw), the result is delivered
         * at once with a null translation, which is never cached. The whole listener list is
         * passed, so every joined callback is served.
         */
        public void start(Translator translator) {
            final TranslationTask self = this;
            com.google.android.gms.tasks.Task<String> result = translator.translateText(text);
            if (result == null) {
                service.onTaskResult(self, new Translation(key, text, null), listeners, !self.isCancelled());
                return;
            }
            com.google.android.gms.tasks.OnCompleteListener<String> listener = new com.google.android.gms.tasks.OnCompleteListener<String>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                    String translated = task.getResult();
                    // An empty translation is turned into null, so hasTranslation() is false and
                    // the entry is not cached.
                    service.onTaskResult(self, new Translation(key, text,(translated!=null && !translated.isEmpty())?translated:null), listeners, !self.isCancelled());
                }
            };
            result.addOnCompleteListener(listener);
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }
    }

    private static class Translator {

        public final String key;
        private final com.google.mlkit.nl.translate.Translator mlTranslator;
        /**
         * 0 means idle or failed, 1 means downloading, 2 means ready and 255 means closed.
         */
        private int state = 0;

        Translator(String key, Language sourceLang, Language targetLang) {
            this.key = key;
            TranslatorOptions options = new TranslatorOptions.Builder().setSourceLanguage(sourceLang.code).setTargetLanguage(targetLang.code).build();
            mlTranslator = com.google.mlkit.nl.translate.Translation.getClient(options);
            download();
        }

        private void onSuccess(Object o) {
            setState(2);
        }

        /**
         * Going back to 0 lets the next download() call try again.
         */
        private void onFailure(Exception ex) {
            setState(0);
        }

        public static String keyFor(Language sourceLang, Language targetLang) {
            // For example, English to French gives "en-fr".
            return String.format("%s-%s", sourceLang.code, targetLang.code);
        }

        // State 255 means closed and is never left again
        private boolean setState(int state) {
            if (this.state==255) {
                return false;
            } else {
                this.state=state;
                return true;
            }
        }

        /**
         * A download starts only from state 0, which stops a second concurrent download of the
         * same model.
         */
        public synchronized void download() {
            if (state == 0) {
                state = 1;
                DownloadConditions conditions = new DownloadConditions.Builder().build();
                mlTranslator
                        .downloadModelIfNeeded(conditions)
                        .addOnSuccessListener(o -> onSuccess(o))
                        .addOnFailureListener(ex -> onFailure(ex));
            }
        }
        public synchronized boolean isReady() {
            return state == 2;
        }
        public synchronized void close() {
            if (setState(255)) {
                mlTranslator.close();
            }
        }

        /**
         * Returns null unless the model is ready or if translate throws; TranslationTask.start
         * treats null as "no translation".
         */
        public com.google.android.gms.tasks.Task<String> translateText(String text) {
            try {
                if (isReady()) {
                    return mlTranslator.translate(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /* Translation */

    public static  class Translation implements Serializable {
        public final String key;
        public final String sourceText;
        public final String translatedText;

        Translation(String key, String sourceText, String translatedText) {
            this.key = key;
            this.sourceText = sourceText;
            this.translatedText = translatedText;
        }

        /**
         * Compares normalized keys, so "Hello World" matches key "helloworld". Text that is only
         * whitespace normalizes to null and falls back to an exact sourceText comparison.
         */
        public boolean matches(String text) {
            if (text==null)
                return false;
            String key = TranslationService.normalize(text);
            if (key!=null) {
                return this.key.equals(key);
            } else {
                return this.sourceText.equals(text);
            }
        }

        /**
         * Shows the original text when there is no translation.
         */
        public String getDisplayText(){
            return hasTranslation() ? translatedText:sourceText;
        }
        public boolean hasTranslation() {
            return this.translatedText != null && !this.translatedText.isEmpty();
        }
    }

    /* Other Classes */

    public static class Language implements Serializable {
        public static final Language ENGLISH = new Language("en","English");

        public final String code;
        public final String displayName;

        public Language(String serialized){
            // Splits the "code-displayName" form made by serialize(), so "fr-French" gives code
            // "fr" and displayName "French".
            String[] subStrings = serialized.split("-");
            code = subStrings[0];
            displayName = subStrings[1];
        }

        public Language(String code, String displayName){
            this.code = code;
            this.displayName = displayName;
        }

        protected String serialize(){
            return String.format("%s-%s", code, displayName);
        }

        /**
         * Only codes are compared; display names are ignored and null never matches.
         */
        public boolean matches(Language language){
            boolean result = false;
            if(language!=null){
                result = code.equals(language.code);
            }
            return result;
        }
    }

    /* Callbacks */

    public interface Callback {
        void onDone();
    }

    public interface TranslationCallback {
        void onResult(Translation translation);
    }
}
