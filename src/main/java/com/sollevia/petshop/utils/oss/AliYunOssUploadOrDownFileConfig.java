/*
 * Uploads a local picture to the bucket under a random key and passes the resulting address, or an
 * error text, to one registered listener. getInstance keeps one object per application context.
 * initOss must run before any upload, because upload calls the client that initOss creates. The
 * listener is read only when an upload completes, so setting a new one also redirects results of
 * uploads still running.
 */
package com.sollevia.petshop.utils.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.ComNum;

import java.util.UUID;

/**
 * Uploads pictures to the OSS bucket and reports each one's address. The endpoint is the
 * string resource server_address (ComNum.OSS_ENDPOINT names the production storage host).
 * Callbacks arrive on the SDK's worker thread.
 */
public class AliYunOssUploadOrDownFileConfig {

    private static final String BUCKET = "petshop";
    private static AliYunOssUploadOrDownFileConfig instance;

    private final Context context;
    private final String endpoint;
    private OSS oss;
    private OnUploadFile onUploadFile;

    private AliYunOssUploadOrDownFileConfig(Context context) {
        this.context = context.getApplicationContext();
        this.endpoint = this.context.getString(R.string.server_address);
    }

    /** One instance per application. */
    public static synchronized AliYunOssUploadOrDownFileConfig getInstance(Context context) {
        // The stored instance is replaced when the caller's application context is a different
        // object. The new instance has no client and no listener until initOss and setOnUploadFile
        // run again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AliYunOssUploadOrDownFileConfig(context);
        }
        return instance;
    }

    public void initOss() {
        // Only the first call builds the client, so the endpoint and credentials stay fixed for
        // this instance.
        if (oss == null) {
            oss = new OSSClient(context, endpoint, new OSSPlainTextAKSKCredentialProvider(
                    ComNum.OSS_ACCESS_KEY_ID, ComNum.OSS_ACCESS_KEY_SECRET));
        }
    }

    public void setOnUploadFile(OnUploadFile onUploadFile) {
        this.onUploadFile = onUploadFile;
    }

    /** A picture for reviews, reports, after-sale, feedback or a merchant application. */
    public void uploadImage(String path) {
        upload("image/", path);
    }

    /** A user's avatar. */
    public void uploadPortrait(String path) {
        upload("portrait/", path);
    }

    private void upload(String folder, String path) {
        int dot = path.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash.
        // "/sdcard/a.b/photo.jpg" gives "image/<uuid>.jpg", but "/sdcard/a.b/photo" gives
        // "image/<uuid>".
        String key = folder + UUID.randomUUID() + (dot > path.lastIndexOf('/') ? path.substring(dot) : "");
        PutObjectRequest request = new PutObjectRequest(BUCKET, key, path);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (onUploadFile != null) {
                    onUploadFile.onUploadFileSuccess(oss.presignPublicObjectURL(BUCKET, key));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                if (onUploadFile != null) {
                    // A service error reports the server's error code. Otherwise the client
                    // exception's text is passed, or "null" when both exceptions are null.
                    onUploadFile.onUploadFileFailed(serviceException != null
                            ? serviceException.getErrorCode() : String.valueOf(clientException));
                }
            }
        });
    }

    public interface OnUploadFile {
        void onUploadFileSuccess(String path);

        void onUploadFileFailed(String errCode);
    }
}
