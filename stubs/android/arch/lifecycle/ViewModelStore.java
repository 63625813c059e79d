// Stand-in for android.arch.lifecycle (viewmodel is not served here): only what support 28 calls.
package android.arch.lifecycle;

import java.util.HashMap;

// The view models of one activity or fragment, by key.
public class ViewModelStore {

    private final HashMap<String, ViewModel> viewModels = new HashMap<>();

    // A model put under a key that was taken replaces the old one, which is cleared.
    final void put(String key, ViewModel viewModel) {
        ViewModel old = viewModels.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return viewModels.get(key);
    }

    // Clears every model and empties the store.
    public final void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
