package viewmodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * ViewModelStore 用于管理客户端创建的 ViewModel 实例
 * 1. put 方法 如果此存储中已经有同一 [key] 的 ViewModel，则对旧的 ViewModel 调用
 * [ViewModel.onCleared()]，然后将新的一个放到存储中。
 * 2. get 方法 根据传入的 key，判断是否存在 ViewModel，有则返回，否则返回 null
 * 3. clear 方法 清理并清除所有 ViewModel
 */
public class ViewModelStore {
    /**
     * Keys are unique: put() replaces any model already held under the same key.
     */
    private final HashMap<String, ViewModel> stores = new HashMap<>();

    /**
     * 清理所有在此维护的 ViewModel（调用 {@link ViewModel#clear()}），然后清空存储
     */
    public final void clear() {
        for (ViewModel vm : stores.values()) {
            vm.clear();
        }
        // If a model's clear() throws, this line is not reached and every model stays in the map.
        stores.clear();
    }

    public final ViewModel get(String viewModelKey) {
        return stores.get(viewModelKey);
    }

    /**
     * Returns a copy, so callers can keep or change the key set while put() or clear() change the
     * map.
     */
    public Set<String> keys() {
        return new HashSet<>(stores.keySet());
    }

    /**
     * 保存一个ViewModel。
     *
     * @param key       用于与视图模型相关联的唯一键
     * @param viewModel 要保存的 ViewModel
     */
    public final void put(String key, ViewModel viewModel) {
        // The new model is stored before the old one's onCleared() runs, so the old model is
        // already gone from the store during that callback.
        ViewModel oldViewModel = stores.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
    }
}
