package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class AvatarBinding implements c_2 {
  @f.e0_2
  private final FrameLayout rootView;

  @f.e0_2
  public final CircleImageView avatar;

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

  public final ImageView secondIcon;

  public final TextView secondText;

  public final TextView thirdText;

  public final ImageView ivAvatar;

  public final TextView tvInvitTomicUser;

  private AvatarBinding(@f.e0_2 FrameLayout rootView, @f.e0_2 CircleImageView avatar,
      @f.e0_2 ImageView imageView0, @f.e0_2 ImageView imageView1,
      @f.e0_2 TextView textView0, @f.e0_2 TextView textView1, @f.e0_2 TextView textView2) {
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

  @f.e0_2
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static AvatarBinding bind(@f.e0_2 View rootView) {
    int id;
    // Six lookups run in order, avatar first; id holds the failing one for the error message.
    missingId: {
      id = R.id.avatar;
      // The avatar must be a CircleImageView, while image0 and image1 map to imageView0 and
      // imageView1.
      CircleImageView avatar = d_2.a(rootView, id);
      if (avatar == null) {
        break missingId;
      }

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

      // Text fields are renumbered: textView0, textView1 and textView2 hold R.id.textView11,
      // textView12 and textView13.
      id = R.id.textView11;
      TextView textView0 = d_2.a(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView1 = d_2.a(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView2 = d_2.a(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new AvatarBinding((FrameLayout) rootView, avatar, imageView0, imageView1, textView0,
          textView1, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static AvatarBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static AvatarBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // Parent lends layout params without attaching. A true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
