/*
 * Everything happens in onCreate. It inflates the layout and attaches a MediaController to the
 * VideoView. It then points the view at the URI parsed from the intent's "path" string and starts
 * playback without waiting for user input.
 */
package com.sollevia.petshop.view.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import com.sollevia.petshop.R
import kotlinx.android.synthetic.main.activity_video_view.*

/** Plays the video at extra "path" full screen, with play controls. */
class VideoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        video_view.setMediaController(MediaController(this))
        video_view.setVideoURI(Uri.parse(intent.getStringExtra("path")))
        video_view.start()
    }
}
