package viewmodel;

import android.view.View;
import android.view.ViewParent;

import lifecycleruntime.R;
import support.NonNull;
import support.Nullable;

public class ViewTreeLifecycleOwner {
    private ViewTreeLifecycleOwner() {
        // No instances
    }

    /**
     * 获取给定 {@link View} 或其最近的祖先视图上关联的 {@link LifecycleOwner}.
     *
     * @param view 获取关联的生命周期所有者.
     * @return 当前生命周期所有者或null（如果没有此类owner）
     */
    @Nullable
    public static LifecycleOwner findLifecycleOwner(@NonNull View view) {
        // The view's own tag is checked first, so an owner set directly on it wins over any
        // ancestor's.
        LifecycleOwner found = (LifecycleOwner) view.getTag(R.id.view_tree_lifecycle_owner);
        if(found!=null){
            return found;
        }
        ViewParent parentView = view.getParent();
        // The walk stops at the first parent that is not a View, such as the root of the window,
        // and returns null there.
        while(found==null && parentView instanceof View){
            final View parentAsView = (View) parentView;
            found = (LifecycleOwner) parentAsView.getTag(R.id.view_tree_lifecycle_owner);
            parentView = parentAsView.getParent();
        }
        return found;
    }

    /**
     * 将给定的{@link LifecycleOwner} 设置为此视图的“view-tree owner”，其子代视图可
     * 通过{@link #findLifecycleOwner(View)}获取
     *
     * @param view 宣布所有权的{@link View}
     * @param lifecycleOwner 设置给定视图及其子代的 {@link LifecycleOwner}
     */
    public static void setLifecycleOwner(@NonNull View view, @Nullable LifecycleOwner lifecycleOwner) {
        // Passing null removes this view's owner, so lookups from it fall through to its
        // ancestors.
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }

}
