// Stand-in for android.arch.lifecycle (viewmodel is not served here): only what support 28 calls.
package android.arch.lifecycle;

// Gives the view model of a class from a store, making it with the factory the first time.
public class ViewModelProvider {

    public interface Factory {

        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local or anonymous classes pass here; ViewModelProvider rejects them with
        // IllegalArgumentException.
        String key = ViewModelProvider.class.getName() + ":" + modelClass.getName();
        ViewModel viewModel = store.get(key);
        if (modelClass.isInstance(viewModel)) {
            return modelClass.cast(viewModel);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
