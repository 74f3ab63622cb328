/*
 * Attaches a ViewModelStoreOwner to a View as a tag and finds it again by walking up from a view
 * through its parents, so a child sees the owner set on its closest tagged ancestor.
 */
package viewmodel;

import android.view.View;
import android.view.ViewParent;

import support.NonNull;
import support.Nullable;
import viewmodelcore.R;

public class ViewTreeViewModelStoreOwner {
    private ViewTreeViewModelStoreOwner(){
        //No instances
    }

    /**
     * 获取给定 {@link View} 或其最近的祖先视图上关联的 {@link ViewModelStoreOwner}.
     *
     * @param view 获取关联的ViewModelStore.
     * @return 当前ViewModelStoreOwner或null（如果没有此类所有者）
     */
    @Nullable
    public static ViewModelStoreOwner findViewModelStoreOwner(@NonNull View view){
        ViewModelStoreOwner found=(ViewModelStoreOwner)view.getTag(R.id.view_tree_view_model_store_owner);
        if(found!=null)
            return found;
        ViewParent parentView = view.getParent();
        // The walk stops at the first tagged ancestor or when the parent is no longer a View,
        // returning null if no view on the path was tagged.
        while(found==null && parentView instanceof View){
            final View parentAsView = (View) parentView;
            found = (ViewModelStoreOwner) parentAsView.getTag(R.id.view_tree_view_model_store_owner);
            parentView = parentAsView.getParent();
        }
        return found;
    }

    /**
     * 将给定的{@link ViewModelStoreOwner} 设置为此视图的“view-tree owner”，其子代视图可
     * 通过{@link #findViewModelStoreOwner(View)}获取
     *
     * @param view 宣布所有权的{@link View}
     * @param viewModelStoreOwner 设置在给定视图及其子项上的{@link ViewModelStoreOwner}
     */
    public static void setViewModelStoreOwner(@NonNull View view, @Nullable ViewModelStoreOwner viewModelStoreOwner) {
        view.setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner);
    }
}
