/*
 * Holds typed references to the views of an order row laid out in a ConstraintLayout: two icons
 * and seven text views for name, phone, address, unit price, quantity, total and order status.
 * inflate builds the layout and hands it to bind, which resolves each child by id in a fixed order
 * and returns an instance only when all nine are present. The fields are final and set once in the
 * private constructor, so a binding always refers to the one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OrderItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final TextView addressText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView quantityText;

    @NonNull
    public final TextView totalText;

    @NonNull
    public final TextView statusText;

    private OrderItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull TextView nameText, @NonNull TextView phoneText,
            @NonNull TextView addressText, @NonNull TextView priceText,
            @NonNull TextView quantityText, @NonNull TextView totalText,
            @NonNull TextView statusText) {
        this.root = root;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.nameText = nameText;
        this.phoneText = phoneText;
        this.addressText = addressText;
        this.priceText = priceText;
        this.quantityText = quantityText;
        this.totalText = totalText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static OrderItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets the layout params of a parentless view and
        // stays detached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OrderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can create matching layout params; with attach
        // off the returned view is the row root, which bind needs, and attaching is left to the
        // check below.
        View root = inflater.inflate(R.layout.order_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderItemBinding bind(@NonNull View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Each lookup searches only the descendants of rootView, so an id on the root itself would
        // not be found. The order of lookups decides which id is reported when several are absent:
        // if both tv_phone and tv_total are missing, id still holds tv_phone when the break
        // happens.
        missingId: {
            id = R.id.iv_left;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.iv_right;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = R.id.tv_user_name;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tv_phone;
            TextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            id = R.id.tv_address;
            TextView addressText = ViewBindings.findChildViewById(rootView, id);
            if (addressText == null) {
                break missingId;
            }

            id = R.id.tv_unit_price;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_quantity;
            TextView quantityText = ViewBindings.findChildViewById(rootView, id);
            if (quantityText == null) {
                break missingId;
            }

            id = R.id.tv_total;
            TextView totalText = ViewBindings.findChildViewById(rootView, id);
            if (totalText == null) {
                break missingId;
            }

            id = R.id.tv_order_status;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // throws ClassCastException here, even after every child was found.
            return new OrderItemBinding((ConstraintLayout) rootView, leftIcon, rightIcon, nameText,
                    phoneText, addressText, priceText, quantityText, totalText, statusText);
        }
        // Reached only through a break, so id names the first missing view, and getResourceName
        // turns it into the full resource name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
