/*
 * Finds keywords in a piece of text and starts one image search for each of them. The constructor
 * does all the work at once: it builds the search url, extracts keywords, then launches the
 * searches. Extraction splits the text on whitespace and tags each token with the app's
 * part-of-speech tagger. When the "phrase" preference is on, it keeps noun-phrase chunks that end
 * in a noun; otherwise it keeps single nouns. Each keyword that MyApplication does not report as a
 * filler phrase gets its own ImageSearchTask, which is registered with addTask before it runs.
 */
package ca.lorrolio.maxinran.converstory.service;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import opennlp.tools.postag.POSSample;
import opennlp.tools.tokenize.WhitespaceTokenizer;
import opennlp.tools.util.Span;

import java.util.ArrayList;

class KeywordExtractor {

    public final String tag = "TextProcessor";

    private final String text;
    private ArrayList<String> keywords;
    private String url;

    /**
     * The order matters here: url must be complete before launchSearches runs, because every task
     * receives the same url string.
     */
    public KeywordExtractor(String text){
        this.text = text;
        this.url = MyApplication.getSearchUrl();
        // The preference value is turned to text and parsed with Boolean.parseBoolean, so only the
        // text "true", in any case, turns safe search on.
        if(isSafeSearchEnabled()){
            url = url + "safesearch=1&";
        }
        extractKeywords();
        launchSearches();
    }

    private void extractKeywords() {
        String tag = "Keywords";
        Logger.logDebug(tag, "Getting Keywords from: " + text);
        String[] units = WhitespaceTokenizer.INSTANCE.tokenize(text);
        // tags is parallel to units: tags[k] is the part-of-speech tag of token units[k].
        String[] tags = MyApplication.getPosTagger().tag(units);
        this.keywords = new ArrayList<>();
        if (isPhraseEnabled()) {
            // Extract noun phrases whose last word is a noun
            Span[] chunks = MyApplication.getChunker().chunkAsSpans(units, tags);
            String[] phrases = Span.spansToStrings(chunks,units);
            for (int i = 0; i < chunks.length; i++) {
                String type = chunks[i].getType();
                if (type.equals("NP")) {
                    // An OpenNLP Span end is exclusive, so getEnd() - 1 is the index of the
                    // chunk's last token.
                    int index = chunks[i].getEnd() - 1;
                    // Only NP phrases whose tag at getEnd() - 1 is exactly NN or NNP are kept.
                    // phrases[i] is taken at the same index as chunks[i].
                    if (tags[index].equals("NN") || tags[index].equals("NNP")) {
                        keywords.add(phrases[i]);
                    }
                }
            }
        } else {
            // Single-token mode keeps only exact NN or NNP tags, so plural tags such as NNS and
            // NNPS are dropped. For example, "red cars" tagged JJ NNS yields no keyword.
            POSSample sample = new POSSample(units, tags);
            String type;
            for (int i = 0; i < sample.getTags().length; i++) {
                type = sample.getTags()[i];
                if (type.equals("NN") || type.equals("NNP")) {
                    keywords.add(sample.getSentence()[i]);
                }
            }
        }
    }

    private boolean isPhraseEnabled() {
        return Boolean.parseBoolean(PrefsHelper.getPref(MyApplication.getContext(), "phrase", true).toString());
    }

    private boolean isSafeSearchEnabled() {
        return Boolean.parseBoolean(PrefsHelper.getPref(MyApplication.getContext(), "safeSearch", true).toString());
    }

    private void launchSearches(){
        int size = keywords.size();
        Logger.logDebug("Keywords", "Extract Keywords: " + keywords.toString());
        // Keywords are not de-duplicated, so a word that appears twice launches two tasks.
        for (int i=0; i<size;i++){
            String key = keywords.get(i);
            if(!MyApplication.containsFillerPhrase(key)){
                final ImageSearchTask task = new ImageSearchTask();
                MyApplication.addTask(task);
                task.execute(url, key);
            }
        }
    }

}
