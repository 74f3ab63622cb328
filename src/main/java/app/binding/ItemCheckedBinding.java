/*
 * Wraps a layout whose root is itself a single CheckedTextView, so there are no child lookups and
 * binding only casts the view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import tang.hlcc.chuchu.R;

public final class ItemCheckedBinding implements ViewBinding {
	@NonNull
	private final CheckedTextView checkedView;

	private ItemCheckedBinding(
			@NonNull CheckedTextView checkedView) {
		this.checkedView = checkedView;
	}

	@NonNull
	public static ItemCheckedBinding bind(@NonNull View view) {
		Objects.requireNonNull(view, "rootView");
		// Any view that is not a CheckedTextView fails this cast with ClassCastException; no id is
		// checked.
		return new ItemCheckedBinding(
				(CheckedTextView) view);
	}

	@NonNull
	public static ItemCheckedBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ItemCheckedBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// The layout is built detached and is added to parent only when attachToParent is true,
		// which requires parent to be non-null.
		View root = inflater.inflate(R.layout.item_checked, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Override
	public CheckedTextView getRoot() {
		return checkedView;
	}
}
