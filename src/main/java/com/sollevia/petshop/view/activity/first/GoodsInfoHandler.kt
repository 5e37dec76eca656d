/*
 * Empty Handler subclass tied to the constructing thread's Looper; it handles no messages.
 */
package com.sollevia.petshop.view.activity.first

import android.annotation.SuppressLint
import android.os.Handler

@SuppressLint("HandlerLeak")
class GoodsInfoHandler : Handler()
