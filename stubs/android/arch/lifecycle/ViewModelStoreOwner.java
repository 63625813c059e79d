// Stand-in for android.arch.lifecycle (viewmodel is not served here): only what support 28 calls.
package android.arch.lifecycle;

// Has a ViewModelStore that it keeps across configuration changes.
public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
