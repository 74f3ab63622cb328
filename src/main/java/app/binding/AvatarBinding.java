/*
 * Binds the avatar layout's views to typed fields. inflate builds the view tree and hands its root
 * to bind, which looks up six required children and fails fast on the first one that is absent.
 * The private constructor then stores them and looks up six more views without checking. getRoot
 * returns the same root that bind received, cast to FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AvatarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView avatar;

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

  public final ImageView secondIcon;

  public final TextView secondText;

  public final TextView thirdText;

  public final ImageView ivAvatar;

  public final TextView tvInvitTomicUser;

  private AvatarBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView avatar,
      @NonNull ImageView imageView0, @NonNull ImageView imageView1,
      @NonNull TextView textView0, @NonNull TextView textView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.firstText = rootView.findViewById(R.id.firstText);
    this.secondIcon = rootView.findViewById(R.id.secondIcon);
    this.secondText = rootView.findViewById(R.id.secondText);
    this.thirdText = rootView.findViewById(R.id.thirdText);
    this.ivAvatar = rootView.findViewById(R.id.ivAvatar);
    this.tvInvitTomicUser = rootView.findViewById(R.id.tvInvitTomicUser);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each required lookup breaks out of this block on null, and the checks run in field order. If
    // both image0 and textView11 are absent, id still holds image0 at the break, so only that one
    // is reported.
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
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

      id = R.id.textView11;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new AvatarBinding((FrameLayout) rootView, avatar, imageView0, imageView1, textView0,
          textView1, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Turns a missing required child into an exception that carries its full resource name, rather
    // than returning a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params for the root, while
    // attaching stays under this method's control.
    View root = inflater.inflate(R.layout.avatar, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
