// Stand-in for the WheelPicker library (io.woong.wheelpicker; not served by any registry): a small working
// replacement, written from the project's callers. Holds the picker's values and makes and binds its row views.
package io.woong.wheelpicker;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ValuePickerAdapter<T, V extends View> {
    private List<T> data = new ArrayList<>();
    private ValuePickerView picker;

    public abstract V createView(ViewGroup parent);

    public abstract void bindView(V view, int position);

    public T getItem(int position) {
        return data.get(position);
    }

    public void setData(List<T> data) {
        this.data = new ArrayList<>(data);
        if (picker != null) {
            picker.onDataChanged();
        }
    }

    int getItemCount() {
        return data.size();
    }

    void attach(ValuePickerView picker) {
        this.picker = picker;
    }
}
