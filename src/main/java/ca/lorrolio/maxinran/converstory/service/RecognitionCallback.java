/*
 * Events the speech controller reports: readiness, errors, new text, speech start.
 */
package ca.lorrolio.maxinran.converstory.service;

interface RecognitionCallback {
    void onReady();

    void onError();

    void onPartialText(String text);

    void onSpeechStart();
}
