/*
 * A click listener that keeps fifteen references from its constructor and adds no logic of its
 * own. On each click it hands them, with the clicked view, to DialogHelper.resetBeautyPanels,
 * where the re-marking and clearing take place.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref;

/**
 * Click on one of the five system beauty presets: the preset rows are re-marked and every custom
 * choice is cleared. All values are captured at construction.
 */
public final class SystemPresetListener implements View.OnClickListener {
    public final Context context;
    public final LinearLayout systemClear;
    public final LinearLayout systemNative;
    public final LinearLayout systemClassic;
    public final LinearLayout systemFemale;
    public final LinearLayout systemMale;
    /**
     * These Kotlin Ref.ObjectRef boxes are shared by reference, so when the helper changes the
     * level held in a box, every other holder of that box sees the change.
     */
    public final Ref.ObjectRef beautyLevel;
    public final Ref.ObjectRef reshapeLevel;
    public final Ref.ObjectRef blusherLevel;
    public final Ref.ObjectRef filterLevel;
    public final LinearLayout beautyPart;
    public final LinearLayout reshapePart;
    public final LinearLayout blusherPart;
    public final LinearLayout filterPart;
    public final View.OnClickListener itemClick;

    /**
     * Mapping is by position: linearLayout to linearLayout5 are systemClear, systemNative,
     * systemClassic, systemFemale and systemMale, and linearLayout6 to 9 are the four parts.
     * Female comes before male here, the reverse of BeautyResetListener's order.
     */
    public SystemPresetListener(Context context, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, Ref.ObjectRef objectRef, Ref.ObjectRef objectRef2, Ref.ObjectRef objectRef3, Ref.ObjectRef objectRef4, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, LinearLayout linearLayout9, View.OnClickListener onClickListener) {
        this.context = context;
        systemClear = linearLayout;
        systemNative = linearLayout2;
        systemClassic = linearLayout3;
        systemFemale = linearLayout4;
        systemMale = linearLayout5;
        beautyLevel = objectRef;
        reshapeLevel = objectRef2;
        blusherLevel = objectRef3;
        filterLevel = objectRef4;
        beautyPart = linearLayout6;
        reshapePart = linearLayout7;
        blusherPart = linearLayout8;
        filterPart = linearLayout9;
        itemClick = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Forwards in constructor order, with the clicked view last.
        DialogHelper.INSTANCE.resetBeautyPanels(context, systemClear, systemNative, systemClassic, systemFemale, systemMale, beautyLevel, reshapeLevel, blusherLevel, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick, view);
    }
}
