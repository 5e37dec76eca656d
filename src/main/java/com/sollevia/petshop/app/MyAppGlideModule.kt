/*
 * Registers the app's Glide module; it adds no custom configuration.
 */
package com.sollevia.petshop.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
