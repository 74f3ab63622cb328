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
import y3.c_2;
import y3.d_2;

public final class LiveRoomBinding implements c_2 {
  @f.e0_2
  private final LinearLayout rootView;

  @f.e0_2
  public final NestedScrollView scrollView;

  @f.e0_2
  public final LiveDataItemView itemView0;

  @f.e0_2
  public final SmartRefreshLayout refreshLayout;

  @f.e0_2
  public final LiveDataItemView itemView1;

  @f.e0_2
  public final TitleBarView titleBar;

  @f.e0_2
  public final LiveDataItemView itemView2;

  @f.e0_2
  public final TextView textView0;

  @f.e0_2
  public final LiveDataItemView itemView3;

  private LiveRoomBinding(@f.e0_2 LinearLayout rootView,
      @f.e0_2 NestedScrollView scrollView, @f.e0_2 LiveDataItemView itemView0,
      @f.e0_2 SmartRefreshLayout refreshLayout, @f.e0_2 LiveDataItemView itemView1,
      @f.e0_2 TitleBarView titleBar, @f.e0_2 LiveDataItemView itemView2,
      @f.e0_2 TextView textView0, @f.e0_2 LiveDataItemView itemView3) {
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

  @f.e0_2
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static LiveRoomBinding bind(@f.e0_2 View rootView) {
    int id;
    // Eight lookups follow the field order; id holds the failing one, so the message names the
    // first missing view.
    missingId: {
      id = R.id.scrollView;
      NestedScrollView scrollView = d_2.a(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // itemView0 to itemView3 are interleaved with other views, but each maps to the id of the
      // same name.
      id = R.id.itemView0;
      LiveDataItemView itemView0 = d_2.a(rootView, id);
      if (itemView0 == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = d_2.a(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.itemView1;
      LiveDataItemView itemView1 = d_2.a(rootView, id);
      if (itemView1 == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = d_2.a(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.itemView2;
      LiveDataItemView itemView2 = d_2.a(rootView, id);
      if (itemView2 == null) {
        break missingId;
      }

      // textView0 holds R.id.textView14.
      id = R.id.textView14;
      TextView textView0 = d_2.a(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.itemView3;
      LiveDataItemView itemView3 = d_2.a(rootView, id);
      if (itemView3 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new LiveRoomBinding((LinearLayout) rootView, scrollView, itemView0, refreshLayout,
          itemView1, titleBar, itemView2, textView0, itemView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static LiveRoomBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static LiveRoomBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // This binds R.layout.activity_data_statistics. Parent supplies layout params only and is not
    // attached here.
    View root = inflater.inflate(R.layout.activity_data_statistics, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }
}
