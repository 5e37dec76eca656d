/*
 * Plugs the app's Glide module into Glide's setup. Each setup hook forwards to one
 * MyAppGlideModule made in the constructor. No module class is excluded, and the request manager
 * factory returned here is what lets GlideApp cast Glide's request managers to GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.sollevia.petshop.app.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide through reflection (constructor with a Context); wraps the app's
 * MyAppGlideModule and makes Glide build GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The Context argument is not used; the wrapped module is built with no arguments.
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call makes a new factory; the factory holds no state, so separate instances behave
        // the same.
        return new GeneratedRequestManagerFactory();
    }
}
