// Stand-in for android.arch.lifecycle (livedata-core is not served here): only what support 28 calls.
package android.arch.lifecycle;

// Told of each new value of a LiveData it observes.
public interface Observer<T> {

    void onChanged(T t);
}
