/*
 * Displays one image fullscreen. onCreate reads the image location from the intent extra keyed by
 * EXTRAS_IMGURL, hides the system bars over a zoomable PhotoView and loads the image with Picasso,
 * showing a placeholder if loading fails.
 */
package it.vallerex.danieleeromina.ui.gallery

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso

import it.vallerex.danieleeromina.R

import java.io.File
import java.security.InvalidParameterException

/*
 * Shows a fullscreen image
 */
class GalleryFullscreenViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_galleryfullscreenviewer)

        // Read image url to display
        val imgUrl = intent.extras?.getString(EXTRAS_IMGURL) ?: throw InvalidParameterException("No image url specified")

        val image = findViewById<PhotoView>(R.id.image)

        // Hide system UI
        image.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        // Grab image url (or file path) and show.
        if(imgUrl.startsWith("http"))
            // Any value starting with "http" (which includes "https") is loaded as a URL; anything
            // else is treated as a local file path.
            Picasso.get().load(imgUrl).error(R.drawable.placeholder).into(image)
        else
            Picasso.get().load(File(imgUrl)).error(R.drawable.placeholder).into(image)

        // Close button clicked
        findViewById<View>(R.id.close_button).setOnClickListener { finish() }
    }

    companion object {
        /**
         * Callers must set this extra, or onCreate throws InvalidParameterException.
         */
        val EXTRAS_IMGURL = "imgurl"
    }
}
