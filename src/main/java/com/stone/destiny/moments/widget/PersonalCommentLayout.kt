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
import res.ResourceIds
import tang.hlcc.chuchu.R

class PersonalCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        inflate(context, R.layout.personal_comment_layout, this)
    }

    fun setData(data: PersonalResp) {
        if ((data.fileList?.isEmpty() != false) && TextUtils.isEmpty(data.pushText)) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            if (data.fileList?.isEmpty() != false) {
                findViewById<TextView>(ResourceIds.ViewIds.tvCommentContent).visibility = VISIBLE
                findViewById<ImageView>(ResourceIds.ViewIds.ivNextPage1).visibility = VISIBLE
                findViewById<LinearLayout>(ResourceIds.ViewIds.gl_layout).visibility = GONE
                findViewById<ImageView>(ResourceIds.ViewIds.ivNextPage).visibility = GONE
                findViewById<TextView>(ResourceIds.ViewIds.tvCommentContent).text = data.pushText
            } else {
                findViewById<TextView>(ResourceIds.ViewIds.tvCommentContent).visibility = GONE
                findViewById<ImageView>(ResourceIds.ViewIds.ivNextPage1).visibility = GONE
                findViewById<LinearLayout>(ResourceIds.ViewIds.gl_layout).visibility = VISIBLE
                findViewById<ImageView>(ResourceIds.ViewIds.ivNextPage).visibility = VISIBLE
                if(data.fileList.isNotEmpty()){
                    Glide.with(this)
                        .load(data.fileList.first())
                        .centerCrop()
                        .into(findViewById<ImageView>(ResourceIds.ViewIds.photo1))
                }
                if(data.fileList.size >= 2){
                    Glide.with(this)
                        .load(data.fileList[1])
                        .centerCrop()
                        .into(findViewById<ImageView>(ResourceIds.ViewIds.photo2))
                }
                if(data.fileList.size >= 3){
                    Glide.with(this)
                        .load(data.fileList[2])
                        .centerCrop()
                        .into(findViewById<ImageView>(ResourceIds.ViewIds.photo3))
                }
            }
        }
    }
}
