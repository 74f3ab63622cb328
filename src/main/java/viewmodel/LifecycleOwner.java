package viewmodel;

import support.NonNull;

/**
 * 类具有 {@link androidx.lifecycle.j_2} 称为生命周期
 */
public interface LifecycleOwner {
    /**
     * @return 此所有者的 j_2 实例
     */
    @NonNull
    androidx.lifecycle.j_2 getLifecycle();
}
