package ca.lorrolio.maxinran.converstory.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class OneShotLiveData<T> extends MutableLiveData<T> {
    /**
     * Set for each new value and cleared by the first wrapper that sees it, so only one observer
     * gets each value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (hasObservers()) {
            Logger.logWarning("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes");
        }
        // Observe the internal livedata using a wrapper
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // A value that was already consumed is not delivered again when an observer
                // becomes active later.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        // Set before super.setValue(value) runs so the wrapper finds the flag when the value arrives.
        pending.set(true);
        super.setValue(value);
    }
}
