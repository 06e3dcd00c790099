/*
 * Opens a page under a titled toolbar. start packs a title and a url into the intent under two
 * extra keys. onCreate reads them back, sets the toolbar title, turns JavaScript on and loads the
 * url.
 */
package ca.lorrolio.maxinran.converstory.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import ca.lorrolio.maxinran.converstory.binding.WebViewBinding;

import com.converstory.R;

/**
 * Shows a web page (the user guide, the game) under a toolbar carrying its title.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * start and onCreate share these keys; renaming only one side leaves the extra unread and
     * null.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void start(String title, String url, Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView both inflates the layout and returns its binding, which gives typed
        // access to the toolbar and the web view.
        WebViewBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        binding.webViewToolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The game page runs scripts.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
