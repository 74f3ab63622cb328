/*
 * Binds the card layout. inflate produces the view tree, and bind requires one button, five images
 * and one text view under the root, throwing on the first one that is absent. The private
 * constructor stores those seven plus five optional views found by unchecked lookup. The root must
 * be a ConstraintLayout, which getRoot returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button0;

  @NonNull
  public final ImageView imageView0;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView0;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final Button actionButton;

  public final ImageView secondIcon;

  public final ImageView thirdIcon;

  public final ImageView fourthIcon;

  public final ImageView fifthIcon;

  private CardBinding(@NonNull ConstraintLayout rootView, @NonNull Button button0,
      @NonNull ImageView imageView0, @NonNull ImageView imageView1,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull TextView textView0) {
    this.rootView = rootView;
    this.button0 = button0;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.textView0 = textView0;
    this.actionButton = rootView.findViewById(R.id.actionButton);
    this.secondIcon = rootView.findViewById(R.id.secondIcon);
    this.thirdIcon = rootView.findViewById(R.id.thirdIcon);
    this.fourthIcon = rootView.findViewById(R.id.fourthIcon);
    this.fifthIcon = rootView.findViewById(R.id.fifthIcon);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the exception after the block names whichever view failed.
    int id;
    // Lookups go button0, then image0 through image4, then textView8. A missing image2, for
    // example, ends the block there, and image3, image4 and textView8 are never searched.
    missingId: {
      id = R.id.button0;
      Button button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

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

      id = R.id.image2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.image4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      // Only reached after all seven are non-null, so the @NonNull fields hold; the cast to
      // ConstraintLayout throws ClassCastException for any other root type.
      return new CardBinding((ConstraintLayout) rootView, button0, imageView0, imageView1,
          imageView2, imageView3, imageView4, textView0);
    }
    // getResourceName gives the package, type and entry name of the id, so the message shows which
    // layout entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is passed here in every case, and attaching is done below by addView.
    // That way bind always receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.card, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }
}
