package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class ProfileItemBinding implements c_2 {
  @f.e0_2
  private final FrameLayout rootView;

  @f.e0_2
  public final ImageView imageView0;

  @f.e0_2
  public final ImageView imageView1;

  @f.e0_2
  public final TextView textView0;

  @f.e0_2
  public final TextView textView1;

  @f.e0_2
  public final TextView textView2;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView firstText;

  public final ImageView secondImage;

  public final TextView secondText;

  private ProfileItemBinding(@f.e0_2 FrameLayout rootView, @f.e0_2 ImageView imageView0,
      @f.e0_2 ImageView imageView1, @f.e0_2 TextView textView0,
      @f.e0_2 TextView textView1, @f.e0_2 TextView textView2) {
    this.rootView = rootView;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.firstText = rootView.findViewById(R.id.firstText);
    this.secondImage = rootView.findViewById(R.id.secondImage);
    this.secondText = rootView.findViewById(R.id.secondText);
  }

  @f.e0_2
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static ProfileItemBinding bind(@f.e0_2 View rootView) {
    int id;
    // Lookups run in order and id keeps the one being tried, so the exception names the first
    // missing view.
    missingId: {
      id = R.id.image0;
      ImageView imageView0 = d_2.a(rootView, id);
      if (imageView0 == null) {
        break missingId;
      }

      id = R.id.image1;
      ImageView imageView1 = d_2.a(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.view1;
      // Field names don't match ids: textView0 comes from R.id.view1 and textView2 from
      // R.id.view3.
      TextView textView0 = d_2.a(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.view2;
      TextView textView1 = d_2.a(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.view3;
      TextView textView2 = d_2.a(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new ProfileItemBinding((FrameLayout) rootView, imageView0, imageView1, textView0,
          textView1, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static ProfileItemBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static ProfileItemBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params from it. Attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.profile_item_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
