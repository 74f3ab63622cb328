package viewmodel;

import support.NonNull;

/**
 * Implementations of {@code ViewModelStoreOwner} 拥有一个 {@link ViewModelStore}.
 */
public interface ViewModelStoreOwner {
    /*
     * 返回拥有的 {@link ViewModelStore}
     *
     * @return 一个存储的 {@code ViewModels}
     */
    @NonNull
    ViewModelStore getViewModelStore();
}
