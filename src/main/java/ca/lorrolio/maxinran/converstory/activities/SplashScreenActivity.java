/*
 * Waits for the language models before leaving. onCreate registers a local receiver for the
 * MODEL_READY broadcast, then starts ModelLoadTask. When the broadcast arrives, the receiver opens
 * MainActivity unless the launching intent asked for a reload, and it always finishes this screen.
 * onDestroy removes the receiver.
 */
package ca.lorrolio.maxinran.converstory.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.service.ModelLoadTask;

/**
 * The launcher: loads the language models, then opens MainActivity. Started with the reload extra
 * (MainActivity.redirectIfModelLost) it reloads them and returns to the MainActivity below it.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private LocalBroadcastManager broadcastManager;

    private final BroadcastReceiver modelReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extra from the intent that started this activity, not from the broadcast;
            // when the extra is absent, the default false sends the user on to MainActivity.
            if (!getIntent().getBooleanExtra("com.converstory.RELOAD", false)) {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(modelReadyReceiver,
                new IntentFilter("ca.lorrolio.maxinran.converstory.MODEL_READY"));
        new ModelLoadTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the broadcast manager singleton stops holding
        // this activity.
        broadcastManager.unregisterReceiver(modelReadyReceiver);
        super.onDestroy();
    }
}
