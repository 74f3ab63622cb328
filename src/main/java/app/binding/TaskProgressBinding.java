/*
 * Gives typed access to the task_progress layout tree. inflate creates the tree and passes its
 * root to bind. bind requires fourteen views in a fixed order: a scroll view, two images, five
 * TaskProgressBar views and six texts. It throws a NullPointerException naming the first one
 * missing. Only after those checks does the constructor run, and it adds three reward text lookups
 * that have no check.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.brideno.live.views.TaskProgressBar;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TaskProgressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ImageView topImage;

    @NonNull
    public final ImageView bottomImage;

    @NonNull
    public final TaskProgressBar progressBar1;

    @NonNull
    public final TaskProgressBar progressBar2;

    @NonNull
    public final TaskProgressBar progressBar3;

    @NonNull
    public final TaskProgressBar progressBar4;

    @NonNull
    public final TaskProgressBar progressBar5;

    @NonNull
    public final TextView label1;

    @NonNull
    public final TextView label2;

    @NonNull
    public final TextView label3;

    @NonNull
    public final TextView label4;

    @NonNull
    public final TextView label5;

    @NonNull
    public final TextView label6;

    /**
     * Private, so only bind builds instances, after every view has been checked.
     */
    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final TextView tvIncomingReward;

    public final TextView tvTodayReward;

    public final TextView tvValidDaysReward;

    /**
     * Stores the fourteen checked views, then fills the three reward fields with findViewById.
     * That call matches the root itself or any descendant and returns null when none has the ID.
     */
    private TaskProgressBinding(@NonNull ConstraintLayout rootView,
            @NonNull NestedScrollView scrollView, @NonNull ImageView topImage,
            @NonNull ImageView bottomImage, @NonNull TaskProgressBar progressBar1,
            @NonNull TaskProgressBar progressBar2, @NonNull TaskProgressBar progressBar3,
            @NonNull TaskProgressBar progressBar4, @NonNull TaskProgressBar progressBar5,
            @NonNull TextView label1, @NonNull TextView label2, @NonNull TextView label3,
            @NonNull TextView label4, @NonNull TextView label5, @NonNull TextView label6) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.topImage = topImage;
        this.bottomImage = bottomImage;
        this.progressBar1 = progressBar1;
        this.progressBar2 = progressBar2;
        this.progressBar3 = progressBar3;
        this.progressBar4 = progressBar4;
        this.progressBar5 = progressBar5;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.tvIncomingReward = rootView.findViewById(R.id.tvIncomingReward);
        this.tvTodayReward = rootView.findViewById(R.id.tvTodayReward);
        this.tvValidDaysReward = rootView.findViewById(R.id.tvValidDaysReward);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root element's layout_ attributes are ignored until the caller
        // adds getRoot() to a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only shapes the root's layout params; attaching is the
        // addView below.
        View root = inflater.inflate(R.layout.task_progress, parent, false);
        if (attachToParent) {
            // Happens before bind, so a missing view is reported after the root is already in
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskProgressBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Example: if task_progress3 is missing, the first five lookups succeed, and the sixth
        // breaks out with id set to R.id.task_progress3. None of the labels is looked up.
        missingId: {
            id = R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.top_image;
            ImageView topImage = ViewBindings.findChildViewById(rootView, id);
            if (topImage == null) {
                break missingId;
            }

            id = R.id.bottom_image;
            ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
            if (bottomImage == null) {
                break missingId;
            }

            // progressBar1 to progressBar5 map in order to task_progress1 to task_progress5.
            id = R.id.task_progress1;
            TaskProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar1 == null) {
                break missingId;
            }

            id = R.id.task_progress2;
            TaskProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar2 == null) {
                break missingId;
            }

            id = R.id.task_progress3;
            TaskProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar3 == null) {
                break missingId;
            }

            id = R.id.task_progress4;
            TaskProgressBar progressBar4 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar4 == null) {
                break missingId;
            }

            id = R.id.task_progress5;
            TaskProgressBar progressBar5 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar5 == null) {
                break missingId;
            }

            // The labels do not follow their IDs one to one. label1 and label2 use task_label1 and
            // task_label2, label3 uses footer_text, and label4 to label6 use task_label3 to
            // task_label5.
            id = R.id.task_label1;
            TextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            id = R.id.task_label2;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }

            // footer_text is the same ID constant that GiftSelectBinding and WishGiftBinding2 look
            // up, so renaming that ID affects all three bindings.
            id = R.id.footer_text;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }

            id = R.id.task_label3;
            TextView label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }

            id = R.id.task_label4;
            TextView label5 = ViewBindings.findChildViewById(rootView, id);
            if (label5 == null) {
                break missingId;
            }

            id = R.id.task_label5;
            TextView label6 = ViewBindings.findChildViewById(rootView, id);
            if (label6 == null) {
                break missingId;
            }

            // Requires a ConstraintLayout root; any other root throws ClassCastException here,
            // after all fourteen lookups.
            return new TaskProgressBinding((ConstraintLayout) rootView, scrollView, topImage,
                    bottomImage, progressBar1, progressBar2, progressBar3, progressBar4,
                    progressBar5, label1, label2, label3, label4, label5, label6);
        }
        // id holds the ID of the lookup that broke out, and its full resource name goes into the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
