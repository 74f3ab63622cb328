/*
 * Binds the data statistics screen layout. Its LinearLayout root holds a title bar, a refresh
 * layout, a nested scroll view, four LiveDataItemView rows and one text view, and all of them are
 * required. inflate creates the tree, and bind checks each child in turn and throws on the first
 * missing one, so every field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.brideno.common.widgets.TitleBarView;
import com.brideno.live.views.LiveDataItemView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LiveRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LiveDataItemView itemView0;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LiveDataItemView itemView1;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final LiveDataItemView itemView2;

  @NonNull
  public final TextView textView0;

  @NonNull
  public final LiveDataItemView itemView3;

  private LiveRoomBinding(@NonNull LinearLayout rootView,
      @NonNull NestedScrollView scrollView, @NonNull LiveDataItemView itemView0,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull LiveDataItemView itemView1,
      @NonNull TitleBarView titleBar, @NonNull LiveDataItemView itemView2,
      @NonNull TextView textView0, @NonNull LiveDataItemView itemView3) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.itemView0 = itemView0;
    this.refreshLayout = refreshLayout;
    this.itemView1 = itemView1;
    this.titleBar = titleBar;
    this.itemView2 = itemView2;
    this.textView0 = textView0;
    this.itemView3 = itemView3;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveRoomBinding bind(@NonNull View rootView) {
    // Tracks the current id so the throw below can report the view that failed.
    int id;
    // The lookup order is scrollView, itemView0, refreshLayout, itemView1, titleBar, itemView2,
    // textView14, itemView3. If refreshLayout is missing, the block ends after two successful
    // lookups and the message names refreshLayout.
    missingId: {
      id = R.id.scrollView;
      // findChildViewById searches the root's descendants, not the root view itself.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.itemView0;
      LiveDataItemView itemView0 = ViewBindings.findChildViewById(rootView, id);
      if (itemView0 == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.itemView1;
      LiveDataItemView itemView1 = ViewBindings.findChildViewById(rootView, id);
      if (itemView1 == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.itemView2;
      LiveDataItemView itemView2 = ViewBindings.findChildViewById(rootView, id);
      if (itemView2 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.itemView3;
      LiveDataItemView itemView3 = ViewBindings.findChildViewById(rootView, id);
      if (itemView3 == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast throws ClassCastException otherwise.
      return new LiveRoomBinding((LinearLayout) rootView, scrollView, itemView0, refreshLayout,
          itemView1, titleBar, itemView2, textView0, itemView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LiveRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params; callers add the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind sees the layout root. When attaching, addView below
    // adds it to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_data_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
