package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class RefreshPagerBinding implements c_2 {
  @f.e0_2
  private final LinearLayout rootView;

  @f.e0_2
  public final SmartRefreshLayout refreshLayout;

  @f.e0_2
  public final ViewPager2 viewPager;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final ViewPager2 pager;

  private RefreshPagerBinding(@f.e0_2 LinearLayout rootView,
      @f.e0_2 SmartRefreshLayout refreshLayout, @f.e0_2 ViewPager2 viewPager) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.viewPager = viewPager;
    this.pager = rootView.findViewById(R.id.pager);
  }

  @f.e0_2
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static RefreshPagerBinding bind(@f.e0_2 View rootView) {
    int id;
    // id keeps the last lookup, so the message names the first missing view; refreshLayout is
    // checked before viewPager.
    missingId: {
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = d_2.a(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = d_2.a(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new RefreshPagerBinding((LinearLayout) rootView, refreshLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static RefreshPagerBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static RefreshPagerBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attachment happens below, where a null parent fails with
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_refresh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
