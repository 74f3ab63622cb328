package viewmodel;

/**
 * A callback interface that receives a value.
 * @param <T> the value type
 */
public interface ValueCallback<T> {
    /**
     * Called with the value.
     * @param value the value
     */
    public void accept(T value);
}
