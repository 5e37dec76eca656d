package com.sollevia.petshop.view.activity.first

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.sollevia.petshop.R
import kotlinx.android.synthetic.main.activity_photo_view.*

/** Shows the picture at extra "path" full screen; a tap closes it. */
class PhotoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        Glide.with(this).load(intent.getStringExtra("path")).into(image_photo)
        image_photo.setOnClickListener { finish() }
    }
}
