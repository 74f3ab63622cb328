/*
 * Binds the refresh_list layout, a ConstraintLayout holding two images, a SmartRefreshLayout, a
 * RecyclerView and a text label. inflate creates the layout detached, optionally adds it to a
 * parent and passes its root to bind. bind finds the five views in order or throws, naming the
 * first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class RefreshListBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
    public final ImageView backImage;

	@NonNull
    public final ImageView moreImage;

	@NonNull
    public final SmartRefreshLayout refreshLayout;

	@NonNull
    public final RecyclerView recyclerView;

	@NonNull
    public final TextView emptyText;

	private RefreshListBinding(
			@NonNull ConstraintLayout rootView,
			@NonNull ImageView backImage,
			@NonNull ImageView moreImage,
			@NonNull SmartRefreshLayout refreshLayout,
			@NonNull RecyclerView recyclerView,
			@NonNull TextView emptyText) {
		this.rootView = rootView;
		this.backImage = backImage;
		this.moreImage = moreImage;
		this.refreshLayout = refreshLayout;
		this.recyclerView = recyclerView;
		this.emptyText = emptyText;
	}

	@NonNull
	public static RefreshListBinding bind(@NonNull View rootView) {
		ImageView backImage;
		ImageView moreImage;
		SmartRefreshLayout refreshLayout;
		RecyclerView recyclerView;
		TextView emptyText;

		int id = R.id.iv_back;

		backImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
		if (backImage != null) {
			// moreImage is read from the iv_icon id and emptyText below from tv_label; the
			// income_time binding uses both id names for its icon and label.
			id = R.id.iv_icon;
			moreImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (moreImage != null) {
				id = R.id.refresh_layout;
				// If refresh_layout is missing, id keeps that value and the exception names
				// refresh_layout; recycler_view and tv_label are then not looked up.
				refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
				if (refreshLayout != null) {
					id = R.id.recycler_view;
					recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
					if (recyclerView != null) {
						id = R.id.tv_label;
						emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
						if (emptyText != null) {
							// Casting the root to ConstraintLayout throws ClassCastException for
							// any other root class, even when all five children exist.
							return new RefreshListBinding((ConstraintLayout) rootView, backImage, moreImage,
									refreshLayout, recyclerView, emptyText);
						}
					}
				}
			}
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static RefreshListBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static RefreshListBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// attachToRoot is false so that parent only supplies layout params. The addView below
		// attaches the root only on request, and that path needs a non-null parent.
		View root = inflater.inflate(R.layout.refresh_list, parent, false);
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
