/*
 * Narrows Glide's fluent RequestBuilder API so that every chained call returns a GlideRequest
 * instead of the base type. Each override forwards to the superclass and casts the result back, so
 * a chain such as load(url).centerCrop().placeholder(id) keeps the subtype all the way through.
 * Instances come from GlideRequests.as through the four-argument constructor, or from another
 * builder through the copying constructor. The casts hold only because the superclass hands back
 * this builder or a copy of the same runtime type; if it ever returned a plain RequestBuilder, the
 * cast would throw ClassCastException.
 */
package com.sollevia.petshop.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the settings of another builder but gives the copy a new result class;
     * getDownloadOnlyRequest uses it to turn this request into one that yields a File.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts an empty request bound to a Glide instance, a request manager and a context;
     * GlideRequests.as calls this for every new request.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a File-typed copy of this request and applies DOWNLOAD_ONLY_OPTIONS, which this class
     * inherits, so the source is fetched into the cache instead of being decoded for display; the
     * original request is left as it is.
     */
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return ((GlideRequest)(new GlideRequest<>(File.class, this)).apply(DOWNLOAD_ONLY_OPTIONS));
    }

    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest)super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest)super.useAnimationPool(flag);
    }

    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest)super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskcachestrategy) {
        return (GlideRequest)super.diskCacheStrategy(diskcachestrategy);
    }

    @CheckResult
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest)super.priority(priority);
    }

    /**
     * placeholder is shown while the load runs, fallback when the model is null, and error when
     * the load fails. Each comes as a Drawable or a resource id overload.
     */
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequest)super.placeholder(drawable);
    }

    @CheckResult
    public GlideRequest<TranscodeType> placeholder(int i) {
        return (GlideRequest)super.placeholder(i);
    }

    @CheckResult
    public GlideRequest<TranscodeType> fallback(Drawable drawable) {
        return (GlideRequest)super.fallback(drawable);
    }

    @CheckResult
    public GlideRequest<TranscodeType> fallback(int i) {
        return (GlideRequest)super.fallback(i);
    }

    @CheckResult
    public GlideRequest<TranscodeType> error(Drawable drawable) {
        return (GlideRequest)super.error(drawable);
    }

    @CheckResult
    public GlideRequest<TranscodeType> error(int i) {
        return (GlideRequest)super.error(i);
    }

    @CheckResult
    public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return (GlideRequest)super.theme(theme);
    }

    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest)super.skipMemoryCache(flag);
    }

    /**
     * Forces the decode size to width i and height j instead of the target view's size. The
     * one-argument form below uses the same value for both sides.
     */
    @CheckResult
    public GlideRequest<TranscodeType> override(int i, int j) {
        return (GlideRequest)super.override(i, j);
    }

    @CheckResult
    public GlideRequest<TranscodeType> override(int i) {
        return (GlideRequest)super.override(i);
    }

    /**
     * The signature key becomes part of the cache key, so changing it makes Glide load again
     * rather than reuse the cached result for the same model.
     */
    @CheckResult
    public GlideRequest<TranscodeType> signature(Key key) {
        return (GlideRequest)super.signature(key);
    }

    @CheckResult
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y y) {
        return (GlideRequest)super.set(option, y);
    }

    @CheckResult
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest)super.decode(resourceClass);
    }

    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(android.graphics.Bitmap.CompressFormat compressformat) {
        return (GlideRequest)super.encodeFormat(compressformat);
    }

    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality(int i) {
        return (GlideRequest)super.encodeQuality(i);
    }

    @CheckResult
    public GlideRequest<TranscodeType> frame(long l) {
        return (GlideRequest)super.frame(l);
    }

    @CheckResult
    public GlideRequest<TranscodeType> format(DecodeFormat decodeformat) {
        return (GlideRequest)super.format(decodeformat);
    }

    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest)super.disallowHardwareConfig();
    }

    @CheckResult
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy downsamplestrategy) {
        return (GlideRequest)super.downsample(downsamplestrategy);
    }

    @CheckResult
    public GlideRequest<TranscodeType> timeout(int i) {
        return (GlideRequest)super.timeout(i);
    }

    /**
     * Each optional* variant skips resource types that have no matching transformation, while the
     * plain form used for the same effect fails instead. Applying one of these replaces any
     * earlier bitmap transformation on this builder.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest)super.optionalCenterCrop();
    }

    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest)super.centerCrop();
    }

    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest)super.optionalFitCenter();
    }

    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest)super.fitCenter();
    }

    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest)super.optionalCenterInside();
    }

    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest)super.centerInside();
    }

    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest)super.optionalCircleCrop();
    }

    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest)super.circleCrop();
    }

    @CheckResult
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequest)super.transform(transformation);
    }

    /**
     * With several transformations, they run in the order given on the same resource; the
     * deprecated transforms method below takes the same arguments.
     */
    @CheckResult
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformation) {
        return (GlideRequest)super.transform(transformation);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformation) {
        return (GlideRequest)super.transforms(transformation);
    }

    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequest)super.optionalTransform(transformation);
    }

    @CheckResult
    public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GlideRequest)super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GlideRequest)super.transform(resourceClass, transformation);
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest)super.dontTransform();
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest)super.dontAnimate();
    }

    /**
     * Merges the given options into this builder; later calls on the chain can still override what
     * was merged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> baserequestoptions) {
        return (GlideRequest)super.apply(baserequestoptions);
    }

    @CheckResult
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionoptions) {
        return (GlideRequest)super.transition(transitionoptions);
    }

    /**
     * listener replaces any listeners set earlier, while addListener keeps them and adds one more,
     * so the order of these calls decides which callbacks run.
     */
    @CheckResult
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestlistener) {
        return (GlideRequest)super.listener(requestlistener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestlistener) {
        return (GlideRequest)super.addListener(requestlistener);
    }

    /**
     * The error builder runs as a second request only when this one fails, and its result is shown
     * in place of the failed one.
     */
    @CheckResult
    public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> requestbuilder) {
        return (GlideRequest)super.error(requestbuilder);
    }

    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> requestbuilder) {
        return (GlideRequest)super.thumbnail(requestbuilder);
    }

    @CheckResult
    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... requestbuilder) {
        return (GlideRequest)super.thumbnail(requestbuilder);
    }

    /**
     * Loads the same model at this fraction of the size as a quick preview. For example, 0.25 on a
     * 400 by 400 target gives a 100 by 100 thumbnail shown until the full load finishes.
     */
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest)super.thumbnail(sizeMultiplier);
    }

    /**
     * Each load overload sets the model to fetch; the model's type decides how Glide reads it:
     * object, bitmap, drawable, string path or address, Uri, file, resource id, URL or raw bytes.
     */
    @CheckResult
    public GlideRequest<TranscodeType> load(Object obj) {
        return (GlideRequest)super.load(obj);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest)super.load(bitmap);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(Drawable drawable) {
        return (GlideRequest)super.load(drawable);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(String s) {
        return (GlideRequest)super.load(s);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(Uri uri) {
        return (GlideRequest)super.load(uri);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest)super.load(file);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(Integer integer) {
        return (GlideRequest)super.load(integer);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> load(URL url) {
        return (GlideRequest)super.load(url);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(byte[] bytes) {
        return (GlideRequest)super.load(bytes);
    }

    /**
     * Returns an independent copy of this builder's settings, so changing the copy leaves the
     * original untouched. The cast again keeps the GlideRequest type.
     */
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest)super.clone();
    }

}
