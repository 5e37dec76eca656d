package com.sollevia.petshop.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores as its defaults.
 */
public final class GlideOptions extends RequestOptions {
}
