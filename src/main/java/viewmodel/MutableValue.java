/*
 * LiveData subclass that makes postValue and setValue public by overriding them to call the
 * superclass unchanged.
 */
package viewmodel;

import androidx.lifecycle.LiveData;

public class MutableValue<T> extends LiveData<T> {
    public MutableValue(T value) {
        super(value);
    }

    public MutableValue() {
        super();
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
