package viewmodel;

import support.NonNull;

/**
 * 类具有 {@link androidx.lifecycle.o_2} 被调用生命周期注册表。
 */
@Deprecated
public interface LifecycleOwnerCompat extends LifecycleOwner {
    /**
     * 返回此所有者的注册表实例。
     *
     * @return {@link androidx.lifecycle.o_2} 此所有者的注册表实例
     */
    @NonNull
    androidx.lifecycle.o_2 getLifecycleRegistry();

    /**
     * Re-declared from LifecycleOwner with the same non-null return contract.
     */
    @NonNull
    @Override
    androidx.lifecycle.j_2 getLifecycle();
}
