// Stand-in for the WeSwipe library (cn.we.swipe.helper; not served by any registry): a small working replacement.
// An adapter whose rows are closed again when their view holder is bound to another position.
package cn.we.swipe.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class WeSwipeProxyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private WeSwipe weSwipe;

    public void setWeSwipe(WeSwipe weSwipe) {
        this.weSwipe = weSwipe;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (weSwipe != null) {
            weSwipe.reset(holder);
        }
        super.onBindViewHolder(holder, position, payloads);
    }
}
