/*
 * Draws an avatar as two stacked views in a frame: a letter badge underneath and an image on top.
 * setAvatarView picks which one is visible from the URL, and loads the image with Glide cropped to
 * a circle.
 */
package com.dranebex.ui.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dranebex.ui.R
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/** An avatar: the picture at a URL, or else the first letter of the name on a round badge. */
class KusAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val initial = TextView(context).apply {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.kus_avatar_background)
        setTextColor(context.getColor(R.color.kus_on_primary))
    }

    init {
        // Both views fill the frame; the image is added last, so it sits on top.
        addView(initial, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAvatarView(name: String?, url: String?) {
        // Takes the first character after trimming and upper-cases it: " ann" gives "A". A null or
        // blank name gives empty text. The letter is set even when the image will be shown.
        initial.text = name?.trim()?.firstOrNull()?.uppercase().orEmpty()
        // A null or blank URL shows only the letter; any other URL shows only the image.
        if (url.isNullOrBlank()) {
            image.remove()
            initial.show()
        } else {
            image.show()
            initial.remove()
            Glide.with(this).load(url).circleCrop().into(image)
        }
    }
}
