// Stand-in for android.arch.lifecycle (viewmodel is not served here): only what support 28 calls.
package android.arch.lifecycle;

// Data kept for a screen across configuration changes, in a ViewModelStore.
public abstract class ViewModel {

    // Called when the store that holds this model is cleared.
    protected void onCleared() {
    }
}
