/*
 * Shows a preview of a PersonalResp post in an inflated layout. When there are neither files nor
 * pushText, the whole layout is hidden. Text only shows tvCommentContent with ivNextPage1. When
 * there are files, gl_layout with ivNextPage is shown instead, and up to three images are loaded
 * through Glide.
 */
package com.stone.destiny.moments.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.stone.destiny.moments.mvp.api.model.PersonalResp
import tang.hlcc.chuchu.R

class PersonalCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        inflate(context, R.layout.personal_comment_layout, this)
    }

    fun setData(data: PersonalResp) {
        // The left test is true when fileList is null or empty; together with an empty pushText it
        // hides the layout.
        if ((data.fileList?.isEmpty() != false) && TextUtils.isEmpty(data.pushText)) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            // Text-only case: shows the text and ivNextPage1, and hides the image row and its
            // arrow ivNextPage.
            if (data.fileList?.isEmpty() != false) {
                findViewById<TextView>(R.id.tvCommentContent).visibility = VISIBLE
                findViewById<ImageView>(R.id.ivNextPage1).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.gl_layout).visibility = GONE
                findViewById<ImageView>(R.id.ivNextPage).visibility = GONE
                findViewById<TextView>(R.id.tvCommentContent).text = data.pushText
            } else {
                findViewById<TextView>(R.id.tvCommentContent).visibility = GONE
                findViewById<ImageView>(R.id.ivNextPage1).visibility = GONE
                findViewById<LinearLayout>(R.id.gl_layout).visibility = VISIBLE
                findViewById<ImageView>(R.id.ivNextPage).visibility = VISIBLE
                if(data.fileList.isNotEmpty()){
                    // Files are loaded in list order into photo1 to photo3, each center-cropped;
                    // any file after the third is not shown.
                    Glide.with(this)
                        .load(data.fileList.first())
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.photo1))
                }
                if(data.fileList.size >= 2){
                    Glide.with(this)
                        .load(data.fileList[1])
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.photo2))
                }
                if(data.fileList.size >= 3){
                    Glide.with(this)
                        .load(data.fileList[2])
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.photo3))
                }
            }
        }
    }
}
