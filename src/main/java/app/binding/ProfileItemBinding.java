/*
 * Binds the profile item layout. bind requires two images and three text views under a FrameLayout
 * root and throws on the first one that is absent, and the constructor adds three optional views
 * through unchecked lookups. inflate builds the tree and always binds its root, so getRoot returns
 * the inflated layout, not the parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ProfileItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView0;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final TextView textView0;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView firstText;

  public final ImageView secondImage;

  public final TextView secondText;

  private ProfileItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView0,
      @NonNull ImageView imageView1, @NonNull TextView textView0,
      @NonNull TextView textView1, @NonNull TextView textView2) {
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

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileItemBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it holds the failing id for the message.
    int id;
    missingId: {
      // Checks run image0, image1, view1, view2, view3. If view1 is absent, the two images were
      // already found, the exception reports view1, and view2 and view3 are never searched.
      id = R.id.image0;
      ImageView imageView0 = ViewBindings.findChildViewById(rootView, id);
      if (imageView0 == null) {
        break missingId;
      }

      id = R.id.image1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.view1;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.view2;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.view3;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only when all five are non-null; a root that is not a FrameLayout throws
      // ClassCastException on this cast.
      return new ProfileItemBinding((FrameLayout) rootView, imageView0, imageView1, textView0,
          textView1, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a given parent only supplies layout params for the root.
    View root = inflater.inflate(R.layout.profile_item_layout, parent, false);
    if (attachToParent) {
      // addView needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }
}
