/*
 * Gives typed access to a circular avatar image and a name label found under a parent view.
 * inflate adds the avatar_item layout's views straight into the given parent and then binds that
 * parent, so getRoot returns the parent itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class AvatarItemBinding2 implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
    public final CircleImageView avatar;

	@NonNull
    public final TextView nameText;

	private AvatarItemBinding2(
			@NonNull View rootView,
			@NonNull CircleImageView avatar,
			@NonNull TextView nameText) {
		this.rootView = rootView;
		this.avatar = avatar;
		this.nameText = nameText;
	}

	@NonNull
	public static AvatarItemBinding2 bind(@NonNull View rootView) {
		CircleImageView avatar;
		TextView nameText;

		int id = R.id.iv_avatar;

		// id always holds the id just tried, so if iv_avatar is found but tv_name is not, the
		// exception names tv_name. A view of another class under this id throws ClassCastException
		// at this cast.
		avatar = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
		if (avatar != null) {
			id = R.id.tv_name;
			nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (nameText != null) {
				return new AvatarItemBinding2(rootView, avatar, nameText);
			}
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static AvatarItemBinding2 inflate(
			@NonNull LayoutInflater inflater,
			@NonNull ViewGroup root) {
		// A null root fails here with the message parent, before anything is inflated.
		Objects.requireNonNull(root, "parent");
		inflater.inflate(R.layout.avatar_item, root);
		return bind(root);
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
