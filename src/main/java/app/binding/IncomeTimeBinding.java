/*
 * Binds the income_time layout and exposes each of its views as a typed field: a ConstraintLayout
 * root holding an icon, a label, two income item views and four time item views. inflate builds
 * the layout detached, optionally adds it to a parent, then hands the new root to bind. bind finds
 * all eight children or throws. The returned object only holds these references and keeps no other
 * state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brideno.live.views.InComeItemView;
import com.brideno.live.views.TimeItemView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class IncomeTimeBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
    public final ImageView icon;

	@NonNull
    public final InComeItemView incomeItem;

	@NonNull
    public final TimeItemView timeItem;

	@NonNull
    public final InComeItemView secondIncomeItem;

	@NonNull
    public final TimeItemView secondTimeItem;

	@NonNull
    public final TimeItemView thirdTimeItem;

	@NonNull
    public final TextView label;

	@NonNull
    public final TimeItemView fourthTimeItem;

	private IncomeTimeBinding(
			@NonNull ConstraintLayout rootView,
			@NonNull ImageView icon,
			@NonNull InComeItemView incomeItem,
			@NonNull TimeItemView timeItem,
			@NonNull InComeItemView secondIncomeItem,
			@NonNull TimeItemView secondTimeItem,
			@NonNull TimeItemView thirdTimeItem,
			@NonNull TextView label,
			@NonNull TimeItemView fourthTimeItem) {
		this.rootView = rootView;
		this.icon = icon;
		this.incomeItem = incomeItem;
		this.timeItem = timeItem;
		this.secondIncomeItem = secondIncomeItem;
		this.secondTimeItem = secondTimeItem;
		this.thirdTimeItem = thirdTimeItem;
		this.label = label;
		this.fourthTimeItem = fourthTimeItem;
	}

	@NonNull
	public static IncomeTimeBinding bind(@NonNull View rootView) {
		ImageView icon;
		InComeItemView incomeItem;
		TimeItemView timeItem;
		InComeItemView secondIncomeItem;
		TimeItemView secondTimeItem;
		TimeItemView thirdTimeItem;
		TextView label;
		TimeItemView fourthTimeItem;

		// Each lookup is nested inside the previous success, so the first null among the eight
		// required views ends the search. For example, if time_item_second is absent, id still
		// equals it and the exception names time_item_second.
		int id = R.id.iv_icon;

		icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
		if (icon != null) {
			id = R.id.income_item;
			incomeItem = (InComeItemView) ViewBindings.findChildViewById(rootView, id);
			if (incomeItem != null) {
				id = R.id.time_item;
				timeItem = (TimeItemView) ViewBindings.findChildViewById(rootView, id);
				if (timeItem != null) {
					id = R.id.income_item_second;
					secondIncomeItem = (InComeItemView) ViewBindings.findChildViewById(rootView, id);
					if (secondIncomeItem != null) {
						id = R.id.time_item_second;
						secondTimeItem = (TimeItemView) ViewBindings.findChildViewById(rootView, id);
						if (secondTimeItem != null) {
							id = R.id.time_item_third;
							thirdTimeItem = (TimeItemView) ViewBindings.findChildViewById(rootView, id);
							if (thirdTimeItem != null) {
								id = R.id.tv_label;
								label = (TextView) ViewBindings.findChildViewById(rootView, id);
								if (label != null) {
									id = R.id.time_item_fourth;
									fourthTimeItem = (TimeItemView) ViewBindings.findChildViewById(rootView, id);
									if (fourthTimeItem != null) {
										// The root is cast, not checked, so binding a view that is
										// not a ConstraintLayout throws ClassCastException even
										// when all children are present.
										return new IncomeTimeBinding((ConstraintLayout) rootView,
												icon, incomeItem, timeItem, secondIncomeItem, secondTimeItem, thirdTimeItem, label, fourthTimeItem);
									}
								}
							}
						}
					}
				}
			}
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static IncomeTimeBinding inflate(@NonNull LayoutInflater inflater) {
		// Builds the layout with no parent, so it gets no layout params from a container and is
		// not attached anywhere.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static IncomeTimeBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflating with attachToRoot false lets parent supply layout params while the root stays
		// detached. The explicit addView then attaches it only when asked, and that path needs a
		// non-null parent.
		View root = inflater.inflate(R.layout.income_time, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}
}
