package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class TextRowBinding implements c_2 {
  @f.e0_2
  private final LinearLayout rootView;

  @f.e0_2
  public final TextView textView0;

  @f.e0_2
  public final TextView textView1;

  @f.e0_2
  public final TextView textView2;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView firstText;

  public final TextView tvLevel;

  public final TextView tvNickName;

  private TextRowBinding(@f.e0_2 LinearLayout rootView, @f.e0_2 TextView textView0,
      @f.e0_2 TextView textView1, @f.e0_2 TextView textView2) {
    this.rootView = rootView;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.firstText = rootView.findViewById(R.id.firstText);
    this.tvLevel = rootView.findViewById(R.id.tvLevel);
    this.tvNickName = rootView.findViewById(R.id.tvNickName);
  }

  @f.e0_2
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static TextRowBinding bind(@f.e0_2 View rootView) {
    int id;
    // id keeps the lookup in progress, so the error names the first missing view.
    missingId: {
      // textView0 holds R.id.view3, while textView1 and textView2 hold R.id.textView15 and
      // R.id.textView16.
      id = R.id.view3;
      TextView textView0 = d_2.a(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView1 = d_2.a(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView2 = d_2.a(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new TextRowBinding((LinearLayout) rootView, textView0, textView1, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static TextRowBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static TextRowBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attaching with a null parent throws at addView below.
    View root = inflater.inflate(R.layout.text_row_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
