// Stand-in for android.arch.lifecycle (livedata-core is not served here): only what support 28 calls.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// A value that observers watch. An observer is bound to a LifecycleOwner: it is active while the
// owner is at least STARTED, gets the latest value when it becomes active and each new value while
// active, and is removed when the owner is destroyed. onActive runs when the first observer becomes
// active, onInactive when the last one stops being active. Values are set on the main thread.
public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, ObserverWrapper> observers = new LinkedHashMap<>();
    private Object data = NOT_SET;
    private int version;
    private int activeCount;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // A repeated observer is ignored even under another owner; LiveData throws
        // IllegalArgumentException then.
        if (observers.containsKey(observer)) {
            return;
        }
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        observers.put(observer, wrapper);
        // The registry brings the wrapper up to the owner's state at once, activating it if started.
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(Observer<? super T> observer) {
        ObserverWrapper wrapper = observers.remove(observer);
        if (wrapper == null) {
            return;
        }
        wrapper.owner.getLifecycle().removeObserver(wrapper);
        wrapper.setActive(false);
    }

    /**
     * No main-thread check, unlike LiveData, which throws IllegalStateException off the main
     * thread.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        // A copy, since an observer may add or remove observers while being told.
        for (ObserverWrapper wrapper : new ArrayList<>(observers.values())) {
            wrapper.dispatch();
        }
    }

    // Sets the value later on the main thread; may be called from any thread.
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class ObserverWrapper implements GenericLifecycleObserver {

        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        // The version last given to the observer; 0 means none, as no value was set yet.
        int lastVersion;

        ObserverWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            if (active) {
                activeCount++;
                if (activeCount == 1) {
                    onActive();
                }
                dispatch();
            } else {
                activeCount--;
                if (activeCount == 0) {
                    onInactive();
                }
            }
        }

        @SuppressWarnings("unchecked")
        void dispatch() {
            if (!active || lastVersion >= version) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) data);
        }
    }
}
