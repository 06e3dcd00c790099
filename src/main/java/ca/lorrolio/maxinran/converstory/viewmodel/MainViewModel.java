/*
 * Holds the main screen's UI state as LiveData: playback state, screen, immersive mode,
 * orientation, ad visibility and loading, status text, scrolling and speaking flags, and two
 * growing lists of search queries and items. Every setter uses postValue, so it can be called from
 * any thread, and the value reaches observers later on the main thread. Two setters also start
 * Handler timers that switch their state back after a delay. The selected item comes from pairing
 * the current index with the item list in a mediator and mapping that pair to one item.
 */
package ca.lorrolio.maxinran.converstory.viewmodel;

import android.content.res.Configuration;
import android.os.Handler;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.util.Logger;

import java.util.ArrayList;

public class MainViewModel extends ViewModel {
    private final MutableLiveData<PlaybackState> playbackState = new MutableLiveData<>();
    private final MutableLiveData<Screen> screen = new MutableLiveData<>();
    private final MutableLiveData<Boolean> immersive = new MutableLiveData<>(true);
    private final MutableLiveData<Integer> orientation = new MutableLiveData<>(Configuration.ORIENTATION_PORTRAIT);
    public LiveData<SearchItem> selectedEntry;
    private final MutableLiveData<ArrayList<SearchQuery>> entries = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<ArrayList<SearchItem>> items = new MutableLiveData<>(new ArrayList<>());
    /**
     * The pending index starts at -1 and the current index at 0, the first item.
     */
    private final MutableLiveData<Integer> pendingIndex = new MutableLiveData<>(-1);
    private final MutableLiveData<Integer> currentIndex = new MutableLiveData<>(0);
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this view model.
     * The Runnable fields keep one fixed identity so that removeCallbacks can cancel exactly the
     * task posted before.
     */
    private final Handler controlsHandler = new Handler();
    private final Runnable enterImmersiveTask = this::enterImmersive;
    private final Handler adHandler = new Handler();
    private MutableLiveData<Boolean> adVisible = new MutableLiveData<>(false);
    private final MutableLiveData<String> statusText = new MutableLiveData<>("");
    private MutableLiveData<Boolean> adLoading = new MutableLiveData<Boolean>(false);
    private final MutableLiveData<Boolean> scrolling = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> speaking = new MutableLiveData<>(false);
    private final Runnable hideAdTask = this::hideAd;

    public MainViewModel() {
        // Re-evaluated whenever the index or the list changes. An empty list maps to null, and
        // otherwise the index must be below the list size, because get is called with it as is.
        // With index 0 and items [A, B], the result is A.
        selectedEntry = Transformations.map(new SelectedItemMediator(currentIndex, items), (Pair<Integer, ArrayList<SearchItem>> pair) -> {
            if (pair.second.size() > 0) {
                return (pair.second).get(pair.first);
            } else {
                return null;
            }
        });
    }

    private void enterImmersive() {
        setImmersive(true);
    }

    private void hideAd() {
        setAdVisible(false);
    }

    /**
     * postValue hands the value to the main thread; if several posts happen before it runs,
     * observers see only the last one.
     */
    public void setCurrentIndex(Integer index) {
        currentIndex.postValue(index);
    }

    public void setImmersive(Boolean b) {
        // Clearing the pending task first means each call to setImmersive(false) restarts the full
        // 5000 ms countdown, and setImmersive(true) cancels it.
        this.controlsHandler.removeCallbacks(enterImmersiveTask);

        if (!b) {
            // Shown controls hide again on their own after 5000 ms.
            this.controlsHandler.postDelayed(enterImmersiveTask, 5000);
        }

        immersive.postValue(b);
    }

    public void setAdVisible(Boolean b) {
        adVisible.postValue(b);

        adHandler.removeCallbacks(hideAdTask);

        // Showing the ad starts a 3000 ms timer that calls hideAd, which posts false and cancels
        // the timer again. Showing it again within that time restarts the countdown.
        if (b) {
            adHandler.postDelayed(hideAdTask, 3000);
        }
    }

    public void setAdLoading(Boolean b) {
        adLoading.postValue(b);
    }

    public void setScrolling(Boolean b) {
        scrolling.postValue(b);
    }

    public void setSpeaking(Boolean b) {
        speaking.postValue(b);
    }

    public void setPendingIndex(Integer index) {
        pendingIndex.postValue(index);
    }

    public void setPlaybackState(PlaybackState ps) {
        playbackState.postValue(ps);
    }

    public void setOrientation(Integer orientation) {
        this.orientation.postValue(orientation);
    }

    public void setScreen(Screen screen) {
        this.screen.postValue(screen);
    }

    public boolean isLastItemSpecial() {
        // Fewer than two items can never match, which also keeps the size - 2 index from being
        // negative.
        if ((this.getItems().getValue().size()) < 2) {
            return false;
        }

        SearchItem last = items.getValue().get(this.getItems().getValue().size() - 1);
        SearchItem secondLast = items.getValue().get(this.getItems().getValue().size() - 2);

        // Item types [1, 2] give true, while [2, 2] or [2, 1] give false.
        return last.getType() == 2 && secondLast.getType() != 2;
    }

    /**
     * An ad is due at every sixth item count (6, 12, 18 and so on), never at zero, and never when
     * adFree is set.
     */
    public boolean isAdDue() {
        // addItem grows the list in place, so a size read here right after addItem already counts
        // the new item, even before the posted value is delivered.
        return (this.getItems().getValue().size() != 0
                && ((this.getItems().getValue().size()) % 6 == 0)
                && !MyApplication.adFree);
    }

    public void addEntry(SearchQuery result) {
        // The list is changed in place and the same instance is passed back through postValue(), so anyone
        // holding it sees the change too.
        ArrayList<SearchQuery> entries = this.entries.getValue();
        entries.add(result);
        this.entries.postValue(entries);

        Logger.logVerbose("TRACKING", "Add Result: " + result.getKeyword());
    }

    public void addItem(SearchItem item) {
        // The same in-place change and re-post of one list instance as in addEntry.
        ArrayList<SearchItem> items = this.items.getValue();
        items.add(item);
        this.items.postValue(items);
    }

    /**
     * Returned as MutableLiveData, so callers may also set the text directly.
     */
    public MutableLiveData<String> getStatusText() {
        return statusText;
    }

    public LiveData<SearchItem> getSelectedEntry() {
        return this.selectedEntry;
    }

    public LiveData<ArrayList<SearchItem>> getItems() {
        return items;
    }

    public LiveData<Boolean> getImmersive() {
        return immersive;
    }

    /**
     * Writing to this directly does not start the 3000 ms hide timer that setAdVisible starts.
     */
    public MutableLiveData<Boolean> getAdVisible() {
        return adVisible;
    }

    public MutableLiveData<Boolean> getAdLoading() {
        return adLoading;
    }

    public LiveData<Integer> getPendingIndex() {
        return pendingIndex;
    }

    public LiveData<PlaybackState> getPlaybackState() {
        return playbackState;
    }

    public MutableLiveData<Integer> getOrientation() {
        return orientation;
    }

    public LiveData<Screen> getScreen() {
        return screen;
    }

    /**
     * The index must be within 0 to getEntryCount() - 1.
     */
    public SearchQuery getEntry(int index) {
        return this.entries.getValue().get(index);
    }

    public LiveData<ArrayList<SearchQuery>> getEntries() {
        return this.entries;
    }

    public int getEntryCount() {
        return this.entries.getValue().size();
    }

    public void setStatusText(String text) {
        this.statusText.postValue(text);
    }

    public enum Screen {
        SPEAKING, SETTINGS,
    }

    public enum PlaybackState {
        DISABLED, PLAYING, PAUSED,
    }

    /**
     * Emits a new (index, list) pair whenever either source changes, pairing it with the other
     * source's current value. Like any MediatorLiveData, it listens to its sources only while it
     * has an active observer of its own.
     */
    class SelectedItemMediator extends MediatorLiveData<Pair<Integer, ArrayList<SearchItem>>> {
        public SelectedItemMediator(LiveData<Integer> indexData, LiveData<ArrayList<SearchItem>> listData) {
            this.<Integer>addSource(indexData, new Observer<Integer>() {
                @Override
                public void onChanged(Integer index) {
                    // setValue is enough here because source observers are called on the main
                    // thread.
                    setValue(Pair.<Integer, ArrayList<SearchItem>>create(index, listData.getValue()));
                }
            });

            this.<ArrayList<SearchItem>>addSource(listData, new Observer<ArrayList<SearchItem>>() {
                @Override
                public void onChanged(ArrayList<SearchItem> list) {
                    setValue(Pair.<Integer, ArrayList<SearchItem>>create(indexData.getValue(), list));
                }
            });
        }
    }
}
