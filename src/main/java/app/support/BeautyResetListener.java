/*
 * A click listener that stores fifteen references from its constructor and adds no logic of its
 * own. On each click it passes them, with the clicked view, to DialogHelper.onNormalModeClicked,
 * which does the actual reset.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref;

/**
 * Click on the beauty dialog's reset button: the settings go back to the defaults for the user's
 * sex. All values are captured at construction.
 */
public final class BeautyResetListener implements View.OnClickListener {
    public final SeekBar seekBar;
    public final TextView process;
    public final LinearLayout colorPart;
    public final LinearLayout systemMale;
    public final LinearLayout systemFemale;
    /**
     * These are Kotlin Ref.ObjectRef boxes. The box is fixed here, but its element can be changed
     * by the helper or by any other holder, so each click sees the level held at that moment.
     */
    public final Ref.ObjectRef beautyLevel;
    public final Context context;
    public final Ref.ObjectRef reshapeLevel;
    public final Ref.ObjectRef blusherLevel;
    public final Ref.ObjectRef filterLevel;
    public final LinearLayout beautyPart;
    public final LinearLayout reshapePart;
    public final LinearLayout blusherPart;
    public final LinearLayout filterPart;
    public final View.OnClickListener itemClick;

    /**
     * Parameters map to fields by position only: linearLayout is colorPart, linearLayout2
     * systemMale, linearLayout3 systemFemale, and linearLayout4 to 7 are beautyPart to filterPart.
     * Swapped layouts still compile but wire the wrong rows.
     */
    public BeautyResetListener(SeekBar seekBar, TextView textView, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, Ref.ObjectRef objectRef, Context context, Ref.ObjectRef objectRef2, Ref.ObjectRef objectRef3, Ref.ObjectRef objectRef4, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, View.OnClickListener onClickListener) {
        this.seekBar = seekBar;
        process = textView;
        colorPart = linearLayout;
        systemMale = linearLayout2;
        systemFemale = linearLayout3;
        beautyLevel = objectRef;
        this.context = context;
        reshapeLevel = objectRef2;
        blusherLevel = objectRef3;
        filterLevel = objectRef4;
        beautyPart = linearLayout4;
        reshapePart = linearLayout5;
        blusherPart = linearLayout6;
        filterPart = linearLayout7;
        itemClick = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Forwards in constructor order, with the clicked view last.
        DialogHelper.INSTANCE.onNormalModeClicked(seekBar, process, colorPart, systemMale, systemFemale, beautyLevel, context, reshapeLevel, blusherLevel, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick, view);
    }
}
