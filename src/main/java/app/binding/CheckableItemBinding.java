/*
 * Binds the checkable item layout: a LinearLayout root holding two text views and a
 * CheckedTextView, all three required by bind, plus three optional views the constructor finds
 * without checks. inflate builds the tree and passes its root to bind. bind either returns a full
 * binding or throws, naming the first missing required view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CheckableItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView0;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final CheckedTextView checkedTextView;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView tvBeauty;

  public final TextView tvLiveData;

  public final CheckedTextView tvMicToggle;

  private CheckableItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textView0,
      @NonNull TextView textView1, @NonNull CheckedTextView checkedTextView) {
    this.rootView = rootView;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.checkedTextView = checkedTextView;
    this.tvBeauty = rootView.findViewById(R.id.tvBeauty);
    this.tvLiveData = rootView.findViewById(R.id.tvLiveData);
    this.tvMicToggle = rootView.findViewById(R.id.tvMicToggle);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    int id;
    // Required ids are tried as textView9, then textView10, then checkedTextView; the first null
    // lookup jumps past the return to the throw.
    missingId: {
      id = R.id.textView9;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.checkedTextView;
      CheckedTextView checkedTextView = ViewBindings.findChildViewById(rootView, id);
      if (checkedTextView == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other root type throws ClassCastException here.
      return new CheckableItemBinding((LinearLayout) rootView, textView0, textView1, checkedTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers always get a binding whose @NonNull fields are
    // filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag given to the inflater is always false, so the returned view is the item root
    // itself; attaching, if asked for, happens in the next step.
    View root = inflater.inflate(R.layout.checkable_item_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }
}
