package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

import tang.hlcc.chuchu.R;
import y3.c_2;

public final class FrameBinding implements c_2 {
  @f.e0_2
  private final FrameLayout rootView;

  @f.e0_2
  public final FrameLayout frameLayout;

  private FrameBinding(@f.e0_2 FrameLayout rootView, @f.e0_2 FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @f.e0_2
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  // The root view is itself the only bound view.
  @f.e0_2
  public static FrameBinding bind(@f.e0_2 View rootView) {
    // Casting null would succeed, so this check is what keeps a null root out.
    Objects.requireNonNull(rootView, "rootView");
    // Throws ClassCastException unless the root is a FrameLayout. Both fields then share the same
    // object.
    FrameLayout frameLayout = (FrameLayout) rootView;
    return new FrameBinding(frameLayout, frameLayout);
  }

  @f.e0_2
  public static FrameBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static FrameBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
