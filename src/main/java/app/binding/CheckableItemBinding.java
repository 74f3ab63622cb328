package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class CheckableItemBinding implements c_2 {
  @f.e0_2
  private final LinearLayout rootView;

  @f.e0_2
  public final TextView textView0;

  @f.e0_2
  public final TextView textView1;

  @f.e0_2
  public final CheckedTextView checkedTextView;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView tvBeauty;

  public final TextView tvLiveData;

  public final CheckedTextView tvMicToggle;

  private CheckableItemBinding(@f.e0_2 LinearLayout rootView, @f.e0_2 TextView textView0,
      @f.e0_2 TextView textView1, @f.e0_2 CheckedTextView checkedTextView) {
    this.rootView = rootView;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.checkedTextView = checkedTextView;
    this.tvBeauty = rootView.findViewById(R.id.tvBeauty);
    this.tvLiveData = rootView.findViewById(R.id.tvLiveData);
    this.tvMicToggle = rootView.findViewById(R.id.tvMicToggle);
  }

  @f.e0_2
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @f.e0_2
  public static CheckableItemBinding bind(@f.e0_2 View rootView) {
    int id;
    // id keeps the current lookup, so the exception names the first missing view.
    missingId: {
      id = R.id.textView9;
      // textView0 and textView1 hold R.id.textView9 and R.id.textView10.
      TextView textView0 = d_2.a(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView1 = d_2.a(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.checkedTextView;
      CheckedTextView checkedTextView = d_2.a(rootView, id);
      if (checkedTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new CheckableItemBinding((LinearLayout) rootView, textView0, textView1, checkedTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @f.e0_2
  public static CheckableItemBinding inflate(@f.e0_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @f.e0_2
  public static CheckableItemBinding inflate(@f.e0_2 LayoutInflater inflater,
      @f.g0 ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent. Adding to it is left to the check below, which throws on a
    // null parent.
    View root = inflater.inflate(R.layout.checkable_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
