/*
 * Holds typed references to the views of the address_switch layout. The root is a ConstraintLayout
 * holding a container frame, two icons, an AddressSwitchLayout, a TagFlowLayout, a content frame,
 * title and subtitle text, an input field and five labels. Callers get an instance through
 * inflate, which builds the layout and hands its root to bind, or by calling bind directly on a
 * view that already exists. bind looks up every view by id in a fixed order and builds the binding
 * only when all of them are found; otherwise it throws, naming the first id it could not find. The
 * fields are final and set once, so an instance keeps pointing at the view tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brideno.common.widgets.AddressSwitchLayout;
import com.smallmarker.tagflowlayout.TagFlowLayout;

import tang.hlcc.chuchu.R;

public final class AddressSwitchBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it was given to ConstraintLayout, so a root of any
     * other type fails with ClassCastException after the lookups have passed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout container;

    /**
     * Filled from the view with id actionIcon.
     */
    @NonNull
    public final ImageView iconLeft;

    /**
     * Filled from the view with id extraIcon.
     */
    @NonNull
    public final ImageView iconRight;

    @NonNull
    public final AddressSwitchLayout addressSwitch;

    @NonNull
    public final TagFlowLayout tagFlowLayout;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final EditText inputEdit;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final TextView labelFive;

    /**
     * Private, so instances come only from bind, which has already checked that each view argument
     * is non-null.
     */
    private AddressSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
            @NonNull ImageView iconLeft, @NonNull ImageView iconRight,
            @NonNull AddressSwitchLayout addressSwitchView, @NonNull TagFlowLayout tagFlowLayoutView,
            @NonNull FrameLayout contentFrame, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull EditText inputEdit, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull TextView labelThree, @NonNull TextView labelFour,
            @NonNull TextView labelFive) {
        this.rootView = rootView;
        this.container = container;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.addressSwitch = addressSwitchView;
        this.tagFlowLayout = tagFlowLayoutView;
        this.contentFrame = contentFrame;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.inputEdit = inputEdit;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the layout root's layout_ attributes are not turned into layout params
     * and nothing is attached.
     */
    @NonNull
    public static AddressSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddressSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout's own root, which bind
        // needs, rather than parent; parent still supplies layout params when given. Attaching is
        // done by hand below, and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.address_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView is the root of address_switch, or a ConstraintLayout whose
     * descendants carry all fourteen ids.
     */
    @NonNull
    public static AddressSwitchBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // Each failed lookup breaks out of this labelled block, skipping the constructor call and
        // leaving id set to the failing id. Lookups run in field order, so the first gap is the
        // one reported: if labelTwo and labelFive were both absent, the message would name
        // labelTwo.
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.actionIcon;
            ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
            if (iconLeft == null) {
                break missingId;
            }

            id = R.id.extraIcon;
            ImageView iconRight = ViewBindings.findChildViewById(rootView, id);
            if (iconRight == null) {
                break missingId;
            }

            id = R.id.addressSwitch;
            AddressSwitchLayout addressSwitch = ViewBindings.findChildViewById(rootView, id);
            if (addressSwitch == null) {
                break missingId;
            }

            id = R.id.tagFlowLayout;
            TagFlowLayout tagFlowLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagFlowLayout == null) {
                break missingId;
            }

            id = R.id.contentFrame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.inputEdit;
            EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
            if (inputEdit == null) {
                break missingId;
            }

            id = R.id.labelOne;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.labelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.labelThree;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.labelFour;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            id = R.id.labelFive;
            TextView labelFive = ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeeded; the root cast is the last step
            // that can fail.
            return new AddressSwitchBinding((ConstraintLayout) rootView, container, iconLeft, iconRight,
                    addressSwitch, tagFlowLayout, contentFrame, titleText, subtitleText, inputEdit,
                    labelOne, labelTwo, labelThree, labelFour, labelFive);
        }
        // getResourceName turns the numeric id into its full resource name, package:type/entry, so
        // the message shows which layout id is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
