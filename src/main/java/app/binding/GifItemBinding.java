/*
 * Gives typed access to a GIF image view and two text labels found under a parent view. inflate
 * adds the gif_item layout's views straight into the given parent and binds that parent, so
 * getRoot returns the parent rather than a view created from the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import pl.droidsonroids.gif.GifImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class GifItemBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
    public final GifImageView gifImage;

	@NonNull
    public final TextView titleText;

	@NonNull
    public final TextView subtitleText;

	private GifItemBinding(
			@NonNull View rootView,
			@NonNull GifImageView gifImage,
			@NonNull TextView titleText,
			@NonNull TextView subtitleText) {
		this.rootView = rootView;
		this.gifImage = gifImage;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
	}

	@NonNull
	public static GifItemBinding bind(@NonNull View rootView) {
		GifImageView gifImage;
		TextView titleText;
		TextView subtitleText;

		int id = R.id.progress;

		// The GIF view is looked up under the id progress. The checks stop at the first absent id
		// and leave id set to it, so the message below names that view.
		gifImage = (GifImageView) ViewBindings.findChildViewById(rootView, id);
		if (gifImage != null) {
			id = R.id.tv_title;
			titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (titleText != null) {
				id = R.id.tv_subtitle;
				subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
				if (subtitleText != null) {
					return new GifItemBinding(rootView, gifImage, titleText, subtitleText);
				}
			}
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static GifItemBinding inflate(
			@NonNull LayoutInflater inflater,
			@NonNull ViewGroup root) {
		Objects.requireNonNull(root, "parent");
		// With a non-null root, this inflate call attaches the new views to it. That is why root,
		// not the call's return value, is passed to bind.
		inflater.inflate(R.layout.gif_item, root);
		return bind(root);
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
