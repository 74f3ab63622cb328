/*
 * Base view model that owns resources to release when it is cleared: string-keyed tagged values
 * and a set of Closeables. clear marks the model cleared, closes every tagged value that is
 * Closeable, then every registered Closeable in insertion order, and finally calls onCleared for
 * subclasses. setTagIfAbsent keeps the first value stored for each key and closes it at once if
 * clear has already run. Both collections are guarded by locking on themselves.
 */
package viewmodel;

import support.CalledByStore;
import support.NonNull;
import support.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ViewModel是一个抽象类，它负责在给定的范围内准备和管理与用户界面相关的数据。
 */
public abstract class ViewModel {

    @Nullable
    private final Map<String, Object> taggedValues = new HashMap<>();
    @Nullable
    private final Set<Closeable> closeables = new LinkedHashSet<>();
    /**
     * Volatile so that setTagIfAbsent on another thread sees a clear that has already started and
     * closes its value.
     */
    private volatile boolean cleared = false;

    public ViewModel() {
    }

    public ViewModel(@NonNull Closeable... closeables) {
        this.closeables.addAll(Arrays.asList(closeables));
    }

    public void addCloseable(@NonNull Closeable closeable) {
        if (closeables != null) {
            synchronized (closeables) {
                closeables.add(closeable);
            }
        }
    }

    /**
     * 释放此ViewModel使用的资源
     */
    public void onCleared() {
    }

    /**
     * 关闭所有标记值和 Closeable，然后调用 {@link #onCleared()}
     */
    @CalledByStore
    public final void clear() {
        // Set before closing, so a setTagIfAbsent racing with clear still closes the value it
        // returns even after this loop has passed.
        this.cleared = true;
        if (this.taggedValues != null) {
            synchronized (this.taggedValues) {
                for (Object value : this.taggedValues.values()) {
                    closeQuietly(value);
                }
            }
        }

        if (this.closeables != null) {
            synchronized (this.closeables) {
                for (Closeable closeable : this.closeables) {
                    closeQuietly(closeable);
                }
            }
        }

        this.onCleared();
    }

    /**
     * 如果{@code key}尚未关联值，则将其与给定的{@code newValue}关联，
     * 然后返回与该key关联的值。
     * 如果ViewModel已经被清理，会先关闭返回的值（如果它实现了{@link Closeable}）
     *
     * @param key      ViewModel上值的key
     * @param newValue 要关联的值
     * @param <T>      值的类型
     * @return 与给定key关联的值（之前存在的值，否则为newValue）
     */
    public <T> T setTagIfAbsent(String key, T newValue) {
        T previous;
        synchronized (taggedValues) {
            previous = (T) taggedValues.get(key);
            if (previous == null) {
                taggedValues.put(key, newValue);
            }
        }
        // For example, if key "a" already maps to X, a call with Y returns X and stores nothing.
        T result = previous == null ? newValue : previous;
        if (cleared) {
            closeQuietly(result);
        }
        return result;
    }

    /**
     * 如果有的话，返回具有给定key的已设置值。
     *
     * @param key 用于标记值的key
     * @return 之前由{@code setTagIfAbsent}设置的值。
     */
    @SuppressWarnings("TypeParameterUnusedInFormals")
    public <T> T getTag(String key) {
        if (taggedValues == null) {
            return null;
        }
        synchronized (taggedValues) {
            return (T) taggedValues.get(key);
        }
    }

    /**
     * 关闭实现了{@link Closeable}接口的对象，关闭失败时抛出RuntimeException
     */
    private static void closeQuietly(Object obj) {
        // Objects that are not Closeable are left alone; an IOException from close is rethrown
        // wrapped in a RuntimeException.
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


}
