/*
 * Binds a progress item view tree with a content group, two images, a progress bar and three text
 * labels, all required, plus four optional views. inflate adds the progress_item layout's views
 * into the given parent and binds that parent, so the parent is the root. bind checks the seven
 * required ids in order, and the constructor then fills the optional fields from the same root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class ProgressItemBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	/**
	 * A ConstraintLayout Group references other views by id rather than containing them, but it is
	 * still a child view and is found like one.
	 */
	@NonNull
    public final Group contentGroup;

	@NonNull
    public final ImageView coverImage;

	@NonNull
    public final ImageView iconImage;

	@NonNull
    public final ProgressBar progressBar;

	@NonNull
    public final TextView titleText;

	@NonNull
    public final TextView subtitleText;

	@NonNull
    public final TextView footerText;

	// Views the callers use besides the ones above. They are looked up without a check, so in a
	// layout bound with this class that lacks one, that field is null.
	public final Group giftGroup;

	public final ImageView ivGiftItem;

	public final ImageView ivGiftItemDelete;

	public final TextView tvAddItem;

	private ProgressItemBinding(
			@NonNull View rootView,
			@NonNull Group contentGroup,
			@NonNull ImageView coverImage,
			@NonNull ImageView iconImage,
			@NonNull ProgressBar progressBar,
			@NonNull TextView titleText,
			@NonNull TextView subtitleText,
			@NonNull TextView footerText) {
		this.rootView = rootView;
		this.contentGroup = contentGroup;
		this.coverImage = coverImage;
		this.iconImage = iconImage;
		this.progressBar = progressBar;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.footerText = footerText;
		// Found with findViewById on the root, which can return the root itself. A view of another
		// class under one of these ids throws ClassCastException at the assignment.
		this.giftGroup = rootView.findViewById(R.id.giftGroup);
		this.ivGiftItem = rootView.findViewById(R.id.ivGiftItem);
		this.ivGiftItemDelete = rootView.findViewById(R.id.ivGiftItemDelete);
		this.tvAddItem = rootView.findViewById(R.id.tvAddItem);
	}

	@NonNull
	public static ProgressItemBinding bind(@NonNull View rootView) {
		Group contentGroup;
		ImageView coverImage;
		ImageView iconImage;
		ProgressBar progressBar;
		TextView titleText;
		TextView subtitleText;
		TextView footerText;

		// Lookups stop at the first missing id and id keeps that value. For example, with
		// group_content and iv_cover present but iv_image absent, the message names iv_image.
		int id = R.id.group_content;

		contentGroup = (Group) ViewBindings.findChildViewById(rootView, id);
		if (contentGroup != null) {
			id = R.id.iv_cover;
			coverImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (coverImage != null) {
				id = R.id.iv_image;
				iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
				if (iconImage != null) {
					// The progress id is shared with the GIF item binding, where it resolves to a
					// GifImageView; here it must be a ProgressBar or the cast throws.
					id = R.id.progress;
					progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
					if (progressBar != null) {
						// titleText is read from tv_heading and subtitleText from tv_title, so the
						// field names do not match the ids.
						id = R.id.tv_heading;
						titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
						if (titleText != null) {
							id = R.id.tv_title;
							subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
							if (subtitleText != null) {
								id = R.id.tv_footer;
								footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
								if (footerText != null) {
									return new ProgressItemBinding(rootView, contentGroup, coverImage,
											iconImage, progressBar, titleText, subtitleText, footerText);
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
	public static ProgressItemBinding inflate(
			@NonNull LayoutInflater inflater,
			@NonNull ViewGroup root) {
		// A null root fails here with the message parent, before anything is inflated.
		Objects.requireNonNull(root, "parent");
		inflater.inflate(R.layout.progress_item, root);
		return bind(root);
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
