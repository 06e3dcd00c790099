/*
 * Keeps a buffer of space-separated words and reports which words in a new text come after the
 * buffered ones. Words are compared only by position and count, not by content. For example, with
 * "a b " buffered, the text "x y c d" yields "c d " because its first two words are skipped. Texts
 * with no more words than the buffer yield an empty string.
 */
package ca.lorrolio.maxinran.converstory.util;

import java.util.StringTokenizer;

public class TextDiffTracker {
    private StringBuilder buffer = new StringBuilder();

    private void appendToBuffer(StringBuilder s) {
        // append changes the buffer in place, so the assignment leaves the same builder in the
        // field.
        this.buffer = this.buffer.append(s);
    }

    private StringBuilder newTokens(String string) {
        StringBuilder added = new StringBuilder();

        StringTokenizer currentTokens = new StringTokenizer(string);
        StringTokenizer bufferTokens = new StringTokenizer(this.buffer.toString());

        // Equal or lower word counts mean nothing new, so an empty builder is returned.
        if (bufferTokens.countTokens() >= currentTokens.countTokens()) {
            return added;
        }

        while (currentTokens.hasMoreTokens()) {
            String currentToken = currentTokens.nextToken();

            // Each buffered word uses up one leading word of the new text.
            if (bufferTokens.hasMoreTokens()) {
                bufferTokens.nextToken();
                continue;
            } else {
                added.append(currentToken).append(" ");
            }
        }

        return added;
    }

    public void addText(String text) {
        StringTokenizer tokens = new StringTokenizer(text);

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // Every word is stored followed by a single space, so runs of whitespace in the input
            // collapse.
            this.buffer.append(token).append(" ");
        }
    }

    public String getText() {
        return this.buffer.toString();
    }

    public String getNewText(String text) {
        return newTokens(text).toString();
    }

    /**
     * Unlike getNewText, this also adds the new words to the buffer, so calling it twice with the
     * same text returns them only the first time.
     */
    public String appendAndGetNew(String text) {
        StringBuilder added = newTokens(text);
        appendToBuffer(added);
        return added.toString();
    }

    public void reset() {
        buffer = new StringBuilder();
    }
}
