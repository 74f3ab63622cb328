/*
 * Binds the stats layout into a parent the caller supplies. inflate adds the layout's views to
 * that parent and binds the parent itself, so getRoot is the parent, typed as plain View with no
 * cast. bind requires eight text views under the root and throws on the first missing one. The
 * constructor then looks up eight more without checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import tang.hlcc.chuchu.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;

public final class StatsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView textView0;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  // Views the callers use besides the ones above. They are looked up without a check, so in a
  // layout bound with this class that lacks one, that field is null.
  public final TextView firstText;

  public final TextView secondText;

  public final TextView thirdText;

  public final TextView sixthText;

  public final TextView seventhText;

  public final TextView eighthText;

  public final TextView tvMoreThan2hours;

  public final TextView tvMoreThan2hoursHint;

  private StatsBinding(@NonNull View rootView, @NonNull TextView textView0,
      @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.textView0 = textView0;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.firstText = rootView.findViewById(R.id.firstText);
    this.secondText = rootView.findViewById(R.id.secondText);
    this.thirdText = rootView.findViewById(R.id.thirdText);
    this.sixthText = rootView.findViewById(R.id.sixthText);
    this.seventhText = rootView.findViewById(R.id.seventhText);
    this.eighthText = rootView.findViewById(R.id.eighthText);
    this.tvMoreThan2hours = rootView.findViewById(R.id.tvMoreThan2hours);
    this.tvMoreThan2hoursHint = rootView.findViewById(R.id.tvMoreThan2hoursHint);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the exception reports it.
    int id;
    // Ids textView0 through textView7 are checked in order. With only textView5 absent, five
    // lookups succeed and the message names textView5.
    missingId: {
      id = R.id.textView0;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // rootView is passed as it is; any View type is accepted as the root here.
      return new StatsBinding(rootView, textView0, textView1, textView2, textView3, textView4,
          textView5, textView6, textView7);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so every @NonNull field of a returned binding is set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  // The layout is inflated directly into the parent, which then serves as the root.
  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message parent, before any inflation happens.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent. Its return value is ignored
    // because bind searches parent, which now contains them.
    inflater.inflate(R.layout.stats, parent);
    // Both the required and the optional lookups search the whole parent, so a view with a
    // matching id already in the parent can be found instead of the inflated one.
    return bind(parent);
  }
}
