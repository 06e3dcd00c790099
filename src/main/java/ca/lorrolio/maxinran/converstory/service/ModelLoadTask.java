/*
 * Loads the OpenNLP part-of-speech and chunker models from raw resources off the main thread, then
 * hands a POSTaggerME and a ChunkerME to MyApplication. On the main thread it broadcasts
 * MODEL_READY. Because posTagger is static, a later task skips loading once a tagger exists. The
 * broadcast is sent even when loading failed with an IOException.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;

import com.converstory.R;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

import java.io.IOException;
import java.io.InputStream;

/**
 * Load linguistic data model.
 */
public class ModelLoadTask extends AsyncTask<String, Integer, POSTaggerME> {
    private final Activity activity;
    /**
     * Static, so the loaded model state is shared by every instance of the task.
     */
    private static InputStream modelStream;
    private static POSModel posModel;
    private final LocalBroadcastManager broadcaster;
    private static POSTaggerME posTagger;

    public ModelLoadTask(Activity activity) {
        broadcaster = LocalBroadcastManager.getInstance(MyApplication.getContext());
        this.activity = activity;
    }

    @Override
    protected POSTaggerME doInBackground(String... strings) {
        try {
            // Loads only when no tagger has been cached yet.
            if (posTagger == null) { // load from model files
                modelStream = this.activity.getResources().openRawResource(R.raw.en_pos_maxent);
                try {
                    posModel = new POSModel(modelStream);
                } finally {
                    // Closed in finally, so the stream is released even if parsing the model
                    // throws.
                    modelStream.close();
                }
                POSTaggerME taggerME = new POSTaggerME(posModel);
                posTagger = taggerME;
                MyApplication.setPosTagger(taggerME);

                ChunkerModel chunkerModel;
                // try-with-resources closes the chunker stream whether or not the model parses.
                try (InputStream chunkerStream = this.activity.getResources().openRawResource(R.raw.en_chunker)) {
                    chunkerModel = new ChunkerModel(chunkerStream);
                }
                ChunkerME chunkerME = new ChunkerME(chunkerModel);
                MyApplication.setChunker(chunkerME);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the cached tagger, or null if the first load failed.
        return posTagger;
    }

    @Override
    protected void onPostExecute(POSTaggerME result) {
        // Sent whether or not the models loaded; listeners cannot take it as proof of success.
        Intent intent = new Intent("ca.lorrolio.maxinran.converstory.MODEL_READY");
        this.broadcaster.sendBroadcast(intent);
    }
}
