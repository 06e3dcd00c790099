/*
 * Runs the app's main screen: a toolbar, a two-page pager (speaking and settings) and a control
 * bar, all wired to a MainViewModel whose playback, screen and immersive LiveData are observed
 * here. Those observers start or stop speech recognition and casting, switch tabs, and hide or
 * show the bars. Playback state is the hub. PLAYING binds or restarts the speech service, or a
 * debug simulation when the device has no recognizer, and resumes casting; PAUSED and DISABLED
 * stop recognition and pause or stop casting. Cast session events turn on the application's
 * high-res flag and bind CastService, and the cast helper and send methods act only with both a
 * binder and that flag. The cast listener, the local speech broadcast receiver and the network
 * callback are added in onResume and removed in onPause, while purchases from the billing
 * lifecycle go to the application and purchase requests open the billing flow.
 */
package ca.lorrolio.maxinran.converstory.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.converstory.R;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.account.LoginActivity;
import ca.lorrolio.maxinran.converstory.adapters.TabPagerAdapter;
import ca.lorrolio.maxinran.converstory.billing.BillingClientLifecycle;
import ca.lorrolio.maxinran.converstory.binding.PlayerBinding;
import ca.lorrolio.maxinran.converstory.components.DialogHelper;
import ca.lorrolio.maxinran.converstory.components.InternetNotification;
import ca.lorrolio.maxinran.converstory.components.NonSwipeableViewPager;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.receiver.ConverstoryReceiver;
import ca.lorrolio.maxinran.converstory.service.CastService;
import ca.lorrolio.maxinran.converstory.service.DebugService;
import ca.lorrolio.maxinran.converstory.service.ImageActions;
import ca.lorrolio.maxinran.converstory.service.SpeechRecognitionService;
import ca.lorrolio.maxinran.converstory.service.TranslationService;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel.Screen;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import java.util.List;

/**
 * MainActivity class is the top level activity. It contains a control dashboard, a Toolbar, and a {@link TabPagerAdapter}.
 * The {@link TabPagerAdapter} hosts screens for speaking and settings.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private LinearLayout controlBar;
    private ImageButton shareButton;
    private ImageButton pauseButton;
    private ImageButton tabButton;
    private ImageButton downloadButton;
    private InternetNotification internetNotification;
    /**
     * Left public and filled from the layout in bindViews.
     */
    public RelativeLayout adBannerHolder;
    private MainViewModel viewModel;
    private PurchaseViewModel purchaseViewModel;
    private BillingClientLifecycle billingLifecycle;

    private final String logTag = "MainActivity";
    /**
     * Set to this activity in onCreate and used when attaching the cast route button to the menu.
     */
    private Context context;
    /**
     * Each binder stays null until its bind completes. startSpeechService uses speechBinder being
     * non-null to restart recognition directly instead of binding again.
     */
    private SpeechRecognitionService.RecognitionBinder speechBinder;
    private DebugService.DebugBinder debugBinder;
    private Intent speechIntent;
    /**
     * Non-null only while CastService is bound. Every cast helper below checks it before sending
     * anything.
     */
    private CastService.CastBinder castBinder;
    /**
     * Set in onResume and by the session listener, and cleared in onPause. castConnection hands it
     * to the service when the channel is created.
     */
    private CastSession castSession;
    private SessionManager sessionManager;
    /**
     * Only one of the receiver and the callback is used, chosen by SDK level: the callback from
     * API 24 on, the broadcast receiver below it.
     */
    private ConverstoryReceiver networkReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    private SpeechEventReceiver speechReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private ImageActions imageActions;
    /**
     * Results of the bind requests, so that unbinding is attempted only for connections that were
     * bound. castBound is reset in stopCastService.
     */
    private boolean castBound = false;
    private boolean speechBound = false;
    private boolean debugBound = false;
    
    /**
     * Runs for every touch before any view sees it and still passes the event on, so taps keep
     * working while the chrome reappears.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch brings the toolbar and the control bar back into view
        viewModel.setImmersive(false);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The platform calls this, instead of recreating the activity, only for changes the activity
     * declares it handles itself. The activity is kept, and only the pager page and the stored
     * orientation are updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logVerbose(logTag, "onConfigurationChanged");
        // Checks the orientation of the screen
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        imageActions = new ImageActions(this);

        // Show the screen with data binding, as well as instantiate the view model.
        PlayerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setLifecycleOwner(this);
        // The view model is assigned to the field inside the setViewModel call, so the binding and
        // the activity share one instance, which survives activity recreation.
        binding.setViewModel(viewModel = new ViewModelProvider(this).get(MainViewModel.class));

        // Must run before bindClickListeners and the pager setup, which use the view fields it
        // fills.
        bindViews();
        bindClickListeners();

        // Create tab pager adapter
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the view model in step with page changes made on the pager directly, such as by
        // showPage or applyOrientation. Page 0 maps to SPEAKING and every other page to SETTINGS.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewModel.setScreen(position == 0 ? MainViewModel.Screen.SPEAKING : MainViewModel.Screen.SETTINGS);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Initiate cast context and toolbar
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        setSupportActionBar(toolbar);

        // Prevents screen being locked
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Update the network status
        MyApplication.updateNetworkStatus();

        // For speech service
        speechIntent = new Intent(MainActivity.this, SpeechRecognitionService.class);

        // Listen for model changes.
        viewModel.getPlaybackState().observe(this, this::applyPlaybackState);
        viewModel.getScreen().observe(this, this::applyTab);
        viewModel.getImmersive().observe(this, this::setChromeHidden);

        // Set default values
        viewModel.setScreen(MainViewModel.Screen.SPEAKING);
        viewModel.setPlaybackState(MainViewModel.PlaybackState.DISABLED);
        viewModel.setImmersive(true);

        // A custom factory is needed because PurchaseViewModel takes the application in its
        // constructor. It ignores modelClass and always builds a PurchaseViewModel, so it must
        // only be used for that class.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new PurchaseViewModel(getApplication());
            }
        };

        // Create the PurchaseViewModel through the factory above.
        purchaseViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        billingLifecycle = ((MyApplication) getApplication()).getBillingLifecycle();
        // Ties the billing lifecycle's callbacks to this activity's lifecycle events.
        getLifecycle().addObserver(billingLifecycle);

        // Hand every new list of purchases over to the application
        billingLifecycle.purchaseEvent.observe(MainActivity.this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                if (purchases != null) {
                    ((MyApplication) getApplication()).registerPurchases(purchases);
                }
            }
        });

        // launchBillingFlow ignores null parameters, so only a real purchase request opens the
        // billing flow.
        purchaseViewModel.purchaseEvent.observe(MainActivity.this, this::launchBillingFlow);

        // Startup is skipped past the request only when both audio recording and storage writing
        // are already granted. Otherwise both are requested together under request code 1, which
        // onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Allow code to run
            startAfterPermissions();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Inflates the toolbar menu and lets the Cast framework attach its route button to the
     * action_cast item. invalidateOptionsMenu in the session listener makes this run again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        CastButtonFactory.setUpMediaRouteButton(context, menu, R.id.action_cast);
        return true;
    }

    /**
     * Unbinds the cast service only while high-res mode is on. After that it unbinds at most one
     * of the speech and debug connections, and the speech connection is checked first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (MyApplication.isHighRes()) {
            stopCastService();
        }
        if (speechBound) {
            unbindService(speechConnection);
        } else if (debugBound) {
            unbindService(debugConnection);
        }
    }

    /**
     * Share, language and account items act at once and return. Guide and game only set a title
     * and URL, then fall through to the shared WebViewActivity launch after the switch. Unknown
     * items are still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title;
        String url;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + " " + getString(R.string.share_url));
                startActivity(Intent.createChooser(intent, getString(R.string.share_app_chooser_text)));
                return true;
            case R.id.action_language:
                TranslationService.instance.showLanguageDialog(this, null);
                return true;
            case R.id.action_guide:
                title = "User Guide";
                url = "https://captionapp.example/user-guide/";
                break;
            case R.id.action_game:
                title = "The Game";
                url = "https://captionapp.example/the-game/";
                break;
            case R.id.action_account:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            default:
                return true;
        }
        WebViewActivity.start(title, url, this);
        return true;
    }

    /**
     * Undoes what onResume set up: the cast listener, the speech receiver and the network
     * callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sessionManager.removeSessionManagerListener(castListener);
        // onResume reads the session again from the session manager, so nothing is lost by
        // clearing it here.
        castSession = null;
        localBroadcastManager.unregisterReceiver(speechReceiver);
        unregisterNetworkCallback();
        // The observer is still active during onPause, so this stops recognition and pauses
        // captions at once. The call below then sends the cast pause directly as well.
        viewModel.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
        pauseCastPlayback();
    }

    /**
     * Only the first result is checked, which is the audio permission given the request order in
     * onCreate. Refusing it ends the activity, while any other outcome, including an empty result
     * or another request code, goes on to startAfterPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "CaptionApp fails to start because permission is refused.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            startAfterPermissions();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The current session is read before the listener is added, so a session that began while
        // this activity was paused is picked up and handled as resumed, its start event unseen here.
        castSession = sessionManager.getCurrentCastSession();
        if (castSession != null) castListener.onSessionResumed(castSession, false);
        sessionManager.addSessionManagerListener(castListener);

        // A new receiver is created and registered on every resume, matching the unregister in
        // onPause.
        registerSpeechReceiver();
        redirectIfModelLost();
        Configuration configuration = getResources().getConfiguration();
        // Re-applies the current orientation on each resume. In landscape this forces page 0, and
        // it always updates the application's stored orientation.
        applyOrientation(configuration.orientation);
        registerNetworkCallback();
    }

    // Manage permissions if permission is granted.
    private void startAfterPermissions() {

        // Initialize dialogs
        new DialogHelper(this, this::updatePlaybackState);
    }

    /**
     * Listens to speech service and network switch broadcasts
     */
    class SpeechEventReceiver extends BroadcastReceiver {

        /**
         * Of the five registered actions, only SPEECH_FAILED and NETWORK_SWITCH_FILTER change
         * state; the others arrive and are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a null String would throw NullPointerException, so broadcasts without
            // an action are skipped.
            if (action != null) {
                switch (action) {
                    case "ca.lorrolio.maxinran.converstory.SPEECH_FAILED":
                        viewModel.setPlaybackState(MainViewModel.PlaybackState.DISABLED);
                        break;
                    case "ca.lorrolio.maxinran.converstory.NETWORK_SWITCH_FILTER":
                        Logger.logVerbose(logTag, "Network Changed");
                        // Example: DISABLED with data becomes PAUSED, PLAYING or PAUSED with data
                        // stays as it is, and any state without data becomes DISABLED. So a
                        // returning network never restarts playback on its own.
                        if (refreshNetworkStatus()) {
                            if (viewModel.getPlaybackState().getValue() == MainViewModel.PlaybackState.DISABLED) {
                                viewModel.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
                            }
                        } else {
                            viewModel.setPlaybackState(MainViewModel.PlaybackState.DISABLED);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Connection for CastService. When it connects, it creates the cast channel for castSession
     * and brings the receiver in line with the current playback state.
     */
    private final ServiceConnection castConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logVerbose("CastDebug", "On Service Connected");
            castBinder = (CastService.CastBinder) service;
            castBinder.createChannel(castSession);
            // The state is read when the bind completes, so a change made while binding is still
            // applied. PAUSED pauses captions, PLAYING starts playback, and DISABLED sends
            // nothing. onCreate sets a state before any bind, so this value is not null.
            MainViewModel.PlaybackState state = viewModel.getPlaybackState().getValue();
            switch (state) {
                case PAUSED:
                    castBinder.pauseCaptions();
                    break;
                case PLAYING:
                    castBinder.startPlayback();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logVerbose("CastDebug", "On Service Disconnected");
            // The service connection was lost, so high-res mode is switched off and the binder
            // dropped. Every cast helper then does nothing until a session binds the service
            // again.
            MyApplication.setHighRes(false);
            castBinder = null;
        }
    };

    /**
     * Uses the application context's LocalBroadcastManager, so only broadcasts sent in-process
     * through that manager reach the receiver. A failure is printed and leaves the receiver
     * unregistered for this resume.
     */
    private void registerSpeechReceiver() {
        try {
            IntentFilter filter = new IntentFilter();

            // Speech recognition and network switch events
            speechReceiver = new SpeechEventReceiver();
            localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getContext());
            filter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_READY");
            filter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_BEGIN");
            filter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_PAUSE");
            filter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_FAILED");
            filter.addAction("ca.lorrolio.maxinran.converstory.NETWORK_SWITCH_FILTER");
            localBroadcastManager.registerReceiver(speechReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new callback object is made on each call, so unregisterNetworkCallback must run before the
     * next register. Both run in pairs from onResume and onPause.
     */
    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    MyApplication.updateNetworkStatus();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    MyApplication.updateNetworkStatus();
                }
            };
            // registerDefaultNetworkCallback needs API 24, hence the version check. It refreshes
            // the application's network status on each gain or loss of the default network.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new ConverstoryReceiver();
            // The system sends this broadcast, so the receiver is registered with the context.
            registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, and castConnection then receives the binder.
     * castBound records whether the bind request was accepted.
     */
    private void startCastService() {
        Logger.logVerbose("CastDebug", "Starting Cast Service");
        castBound = bindService(new Intent(this, CastService.class), castConnection, BIND_AUTO_CREATE);
    }

    /**
     * Starts recognition as soon as the binder arrives. A later PLAYING calls startRecognition
     * directly on the kept binder.
     */
    private final ServiceConnection speechConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speechBinder = (SpeechRecognitionService.RecognitionBinder) service;
            speechBinder.startRecognition();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Connection for DebugService, used when the device has no speech recognizer. The simulation
     * starts as soon as the binder arrives.
     */
    private final ServiceConnection debugConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            debugBinder = (DebugService.DebugBinder) service;
            debugBinder.startSimulation();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Allows data use, then takes one of three routes: restart recognition on an existing binder,
     * bind DebugService when no recognizer exists, or bind the speech service. Example: the first
     * PLAYING on a device with a recognizer binds, and a PLAYING after a pause calls
     * startRecognition directly because speechBinder is set.
     */
    private void startSpeechService() {
        MyApplication.dataAllowed = true;
        if (speechBinder != null) {
            speechBinder.startRecognition();
        } else if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            // Without a speech recognizer the simulation stands in; it starts in debugConnection.
            if (!debugBound) debugBound = bindService(new Intent(this, DebugService.class), debugConnection, BIND_AUTO_CREATE);
        } else {
            // Recognition begins in speechConnection.onServiceConnected once the bind completes.
            // The bind result is kept in speechBound, which onDestroy checks before unbinding
            // speechConnection.
            speechBound = bindService(speechIntent, speechConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Called from onDestroy in high-res mode and when a session ends. It acts only if a bind was
     * accepted, so repeated calls unbind once.
     */
    private void stopCastService() {
        Logger.logVerbose("CastDebug", "Stop Cast Service.");
        if (castBound) {
            unbindService(castConnection);
            castBound = false;
            // Cleared so the next session binds the service again.
            castBinder = null;
        }
    }

    /**
     * Uses the same SDK check as registerNetworkCallback, so each branch removes what the matching
     * branch registered.
     */
    private void unregisterNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        } else {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * In landscape, forces page 0, the speaking page, and stores landscape in the application.
     * MyApplication.orientation therefore only ever holds landscape or portrait.
     */
    private void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // If the pager was on page 1, the page change listener then sets SPEAKING in the view
            // model.
            viewPager.setCurrentItem(0);
            Logger.logVerbose(logTag, "changed to landscape.");
            MyApplication.orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            // Set to portrait; any other value, such as undefined, is stored as portrait.
            Logger.logVerbose(logTag, "changed to portrait.");
            MyApplication.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Needs bindViews to have run first, since the buttons are null until then.
     */
    private void bindClickListeners() {
        shareButton.setOnClickListener(this::onShareClicked);
        tabButton.setOnClickListener(this::onTabClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
    }

    /**
     * Looks up every view field from the layout inflated by setContentView, so it must run after
     * that call.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        internetNotification = findViewById(R.id.internet_notification);
        controlBar = findViewById(R.id.control_bar);
        shareButton = findViewById(R.id.share_control);
        pauseButton = findViewById(R.id.pause_control);
        tabButton = findViewById(R.id.tab_control);
        downloadButton = findViewById(R.id.download_control);
        adBannerHolder = findViewById(R.id.ad_banner_holder);

        // appOpenManager may be null, hence the check. clearBannerRef runs each time this activity
        // is created.
        if (MyApplication.appOpenManager != null) {
            MyApplication.appOpenManager.clearBannerRef();
        }
    }

    /**
     * Turns data use off even when no binder exists yet, so the flag is reset before the speech
     * service ever connects.
     */
    private void stopSpeechService() {
        MyApplication.dataAllowed = false;
        if (speechBinder != null) {
            speechBinder.stopRecognition();
        } else {
            Logger.logInfo(logTag, "speech recognition binder is null.");
        }
    }

    /**
     * Returns whether the application reports a data connection. It calls show on the notification
     * when one exists and hide when it does not, and callers use the result to choose the playback
     * state.
     */
    private boolean refreshNetworkStatus() {
        if (MyApplication.hasDataConnection()) {
            internetNotification.show();
            return true;
        } else {
            internetNotification.hide();
            return false;
        }
    }

    private void redirectIfModelLost() {
        // A null POS tagger is taken as lost application state. The splash screen is started with
        // the reload extra, and this activity is not finished, so it stays in the back stack.
        if (MyApplication.getPosTagger() == null) {
            Logger.logWarning(logTag, "Model is lost, reloading now");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("com.converstory.RELOAD", true);
            startActivity(intent);
        }
    }

    // Fired when the user clicks on the share button on the control surface.
    private void onShareClicked(View view) {
        // Only raster images are shared. With no selection, or with another kind of entry, the
        // click does nothing. Playback pauses once a share has started.
        SearchItem selectedEntry = viewModel.getSelectedEntry().getValue();
        if (selectedEntry != null && selectedEntry.isRasterImage()) {
            imageActions.shareImageFromUrl(selectedEntry.getUrl());
            viewModel.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
        }
    }

    // Fired when the user clicks on the tab button on the control surface.
    private void onTabClicked(View view) {
        // Any value other than SPEAKING, including null, switches to SPEAKING. The screen observer
        // then moves the pager and swaps the tab icon.
        Screen current = viewModel.getScreen().getValue();
        viewModel.setScreen(current == Screen.SPEAKING ? Screen.SETTINGS : Screen.SPEAKING);
    }

    // Fired when the user clicks on the 'Okay' button on the download screen.
    private void onDownloadConfirmed(View itemView, SearchItem selectedEntry, DialogInterface dialog, int which) {
        // The checked radio button picks the action. With neither option checked,
        // getCheckedRadioButtonId returns -1 and nothing happens. The URL comes from the entry
        // captured when the dialog was opened.
        RadioGroup options = itemView.findViewById(R.id.download_options);
        switch (options.getCheckedRadioButtonId()) {
            case R.id.download_image:
                imageActions.saveImageFromUrl(selectedEntry.getUrl());
                break;
            case R.id.save_as_wallpaper:
                imageActions.setWallpaperFromUrl(selectedEntry.getUrl());
                break;
        }
    }

    // Fired when the user clicks on the download button on the control surface.
    private void onDownloadClicked(View view) {
        // Same raster-image check as sharing. The dialog layout is inflated with no parent and
        // passed to the confirm lambda so the chosen option can be read from it later.
        SearchItem selectedEntry = viewModel.getSelectedEntry().getValue();
        if (selectedEntry != null && selectedEntry.isRasterImage()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.download_dialog_title);
            View itemView = getLayoutInflater().inflate(R.layout.dialog_download, null);
            builder.setView(itemView);
            builder.setPositiveButton("Okay", (dialog, which) -> onDownloadConfirmed(itemView, selectedEntry, dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Every playback value the observer receives reaches the services here. PAUSED and DISABLED
     * both stop recognition and differ only in the cast call: PAUSED pauses captions and DISABLED
     * pauses playback.
     */
    private void applyPlaybackState(MainViewModel.PlaybackState state) {
        switch (state) {
            case PAUSED:
                stopSpeechService();
                pauseCastPlayback();
                break;
            case PLAYING:
                startSpeechService();
                resumeCastPlayback();
                break;
            case DISABLED:
                stopSpeechService();
                stopCastPlayback();
                break;
        }
    }

    /**
     * The tab button shows the icon of the screen a click switches to: the settings icon on
     * SPEAKING and the speak icon on SETTINGS.
     */
    private void applyTab(Screen screen) {
        switch (screen) {
            case SPEAKING:
                viewPager.setCurrentItem(0);
                tabButton.setImageResource(R.drawable.tab_settings);
                break;
            case SETTINGS:
                viewPager.setCurrentItem(1);
                tabButton.setImageResource(R.drawable.tab_speak);
                break;
        }
    }

    /**
     * INVISIBLE keeps the bars' space in the layout, so the pager does not shift when they hide or
     * reappear.
     */
    private void setChromeHidden(Boolean hidden) {
        // dispatchTouchEvent shows the toolbar and the control bar by passing false on every touch.
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        controlBar.setVisibility(visibility);
    }

    private void launchBillingFlow(BillingFlowParams params) {
        if (params != null) {
            billingLifecycle.launchBillingFlow(this, params);
        }
    }

    /**
     * Passed to DialogHelper as a callback. It starts playback only when a data connection exists
     * and otherwise disables it.
     */
    private void updatePlaybackState() {
        viewModel.setPlaybackState(refreshNetworkStatus() ? MainViewModel.PlaybackState.PLAYING : MainViewModel.PlaybackState.DISABLED);
    }

    /**
     * Preloads the item's image into Glide's caches without displaying it, keeping both source and
     * transformed data on disk. When an item of type 2 fails, the application advances its image
     * index and builds a new background item, which is preloaded the same way. Returning false
     * from both callbacks leaves Glide's default handling in place.
     */
    public void loadSlideImage(SearchItem item) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(item.getUrl())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (item.getType() == 2) {
                            MyApplication.advanceImageIndex();
                            SearchItem newItem = MyApplication.createBackgroundItem();
                            loadSlideImage(newItem);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .preload();
    }

    /**
     * The page change listener then updates the view model's screen to match the page.
     */
    public void showPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Any billing parameters this produces come back through purchaseEvent, which opens the flow
     * in launchBillingFlow.
     */
    public void startPurchase() {
        purchaseViewModel.buyAdFree();
    }

    private void pauseCastPlayback() {
        if (castBinder != null) {
            // Cast commands need both a binder and high-res mode; stopCastService clears the
            // binder when a session ends.
            if (MyApplication.isHighRes()) {
                castBinder.pauseCaptions();
            }
        }
    }

    /**
     * Called for PLAYING, and starts playback on the cast receiver.
     */
    private void resumeCastPlayback() {
        if (castBinder != null) {
            if (MyApplication.isHighRes()) {
                castBinder.startPlayback();
            }
        }
    }

    /**
     * Called for DISABLED, and sends pausePlayback rather than the pauseCaptions used for PAUSED.
     */
    private void stopCastPlayback() {
        if (castBinder != null) {
            if (MyApplication.isHighRes()) {
                castBinder.pausePlayback();
            }
        }
    }

    /**
     * Both send methods drop the item or text without notice when no cast binder is bound or
     * high-res mode is off.
     */
    public void castSlide(SearchItem item) {
        if (castBinder != null && MyApplication.isHighRes()) {
            castBinder.sendTranslatedCaption(item);
        }
    }

    public void castText(String text) {
        if (castBinder != null && MyApplication.isHighRes()) {
            castBinder.sendCaption(text);
        }
    }


    /**
     * Start and resume both store the session, rebuild the menu, enable high-res mode, and bind
     * the cast service or pass it the new session. End disables high-res mode and unbinds, while
     * the other callbacks only log or do nothing.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            Logger.logVerbose("CastDebug", "onSessionEnded.");
            MyApplication.setHighRes(false);
            // High-res mode is already off at this point, so cast helpers stop sending even before
            // the unbind.
            stopCastService();
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Logger.logVerbose("CastDebug", "onSessionEnding.");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Logger.logVerbose("CastDebug", "onSessionEnding.");
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Logger.logVerbose("CastDebug", "onSessionResumed.");

            castSession = session;
            invalidateOptionsMenu();

            // Turn on high resolution mode if cast is resumed.
            MyApplication.setHighRes(true);

            // Start Cast service after connected.
            if (castBinder == null) {
                // castSession is stored above before binding because castConnection creates the
                // channel with it once the bind completes.
                startCastService();
            } else {
                // Already bound, so the new session is handed to the existing binder rather than
                // binding again.
                castBinder.setSession(castSession);
            }
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            // Do nothing
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Logger.logVerbose("CastDebug", "onSessionStartFailed, error: " + CastStatusCodes.getStatusCodeString(error));
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Logger.logVerbose("CastDebug", "onSessionStarted.");

            castSession = session;
            invalidateOptionsMenu();

            // Turn on high-resolution mode if cast is started.
            MyApplication.setHighRes(true);
            // Start Cast service after connected.
            if (castBinder == null) {
                startCastService();
            } else {
                castBinder.setSession(castSession);
            }
        }

        @Override
        public void onSessionStarting(CastSession session) {
            Logger.logVerbose("CastDebug", "onSessionStarting.");
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Logger.logVerbose("CastDebug", "onSessionSuspended.");
        }
    }

    /**
     * A single listener instance, so the remove in onPause matches the add in onResume.
     */
    private final SessionManagerListener<CastSession> castListener = new CastSessionListener();
}
