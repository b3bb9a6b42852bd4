// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves: a plain
// image view without the zoom gestures, so that the full-screen viewer builds and shows its photo.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Lacks the library's setScale and setZoomable.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
