package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Holds the views of the order_item layout. Every field is set once in the constructor.
 */
public final class OrderItemBinding implements c_2 {
    @e0_2
    private final ConstraintLayout root;

    @e0_2
    public final ImageView leftIcon;

    @e0_2
    public final ImageView rightIcon;

    @e0_2
    public final TextView nameText;

    @e0_2
    public final TextView phoneText;

    @e0_2
    public final TextView addressText;

    @e0_2
    public final TextView priceText;

    @e0_2
    public final TextView quantityText;

    @e0_2
    public final TextView totalText;

    @e0_2
    public final TextView statusText;

    private OrderItemBinding(@e0_2 ConstraintLayout root, @e0_2 ImageView leftIcon,
            @e0_2 ImageView rightIcon, @e0_2 TextView nameText, @e0_2 TextView phoneText,
            @e0_2 TextView addressText, @e0_2 TextView priceText,
            @e0_2 TextView quantityText, @e0_2 TextView totalText,
            @e0_2 TextView statusText) {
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
    @e0_2
    public ConstraintLayout getRoot() {
        return root;
    }

    @e0_2
    public static OrderItemBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static OrderItemBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. attachToParent true with a null parent throws
        // NullPointerException in addView.
        View root = inflater.inflate(R.layout.order_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing view throws with the root already added to
        // parent.
        return bind(root);
    }

    @e0_2
    public static OrderItemBinding bind(@e0_2 View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // On the first null result the remaining lookups are skipped, and id names that view.
        missingId: {
            id = R.id.iv_left;
            ImageView leftIcon = d_2.a(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.iv_right;
            ImageView rightIcon = d_2.a(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            // nameText holds tv_user_name, priceText holds tv_unit_price and statusText holds
            // tv_order_status. The field names differ from the ids.
            id = R.id.tv_user_name;
            TextView nameText = d_2.a(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tv_phone;
            TextView phoneText = d_2.a(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            id = R.id.tv_address;
            TextView addressText = d_2.a(rootView, id);
            if (addressText == null) {
                break missingId;
            }

            id = R.id.tv_unit_price;
            TextView priceText = d_2.a(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_quantity;
            TextView quantityText = d_2.a(rootView, id);
            if (quantityText == null) {
                break missingId;
            }

            id = R.id.tv_total;
            TextView totalText = d_2.a(rootView, id);
            if (totalText == null) {
                break missingId;
            }

            id = R.id.tv_order_status;
            TextView statusText = d_2.a(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The cast runs only after all nine lookups succeed. A root that is not a
            // ConstraintLayout throws ClassCastException.
            return new OrderItemBinding((ConstraintLayout) rootView, leftIcon, rightIcon, nameText,
                    phoneText, addressText, priceText, quantityText, totalText, statusText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
