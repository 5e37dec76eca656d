/*
 * Sets up process-wide services when the app starts: the shared OkGo HTTP client, preferences, the
 * file downloader, default pull-to-refresh header and footer, the RongIM chat SDK and toasts.
 * Every request made through the OkGo client passes through routed, which replaces the scheme,
 * host and port of matching URLs with those of the server_address string. When a private chat
 * message arrives from a user whose profile is not in the RongIM cache, refreshMessageInfo fetches
 * that profile and stores it in the cache.
 */
package com.sollevia.petshop.app

import android.app.Application
import com.hjq.toast.ToastUtils
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.sollevia.petshop.BuildConfig
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.UserInfoBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import android.net.Uri
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class AppApplication : Application() {

    private val isDebug = BuildConfig.DEBUG

    companion object {
        /**
         * Stays null until onCreate runs, and only this class can assign it.
         */
        @JvmStatic
        var instance: AppApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化
        instance = this
        OkGo.getInstance().okHttpClient = provideOkHttpClient()
        OkGo.getInstance().init(this)
        // 初始化sp
        PreferencesManger.init(this)

        // The download timeouts here are 15 seconds, separate from the 60-second timeouts of the
        // OkGo client.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(FileDownloadUrlConnection.Creator(
                        FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000) // set connection timeout.
                                .readTimeout(15_000) // set read timeout.
                ))
                .commit()

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.backColor, R.color.black6)
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20F)
        }

        // 初始化融云
        RongIM.init(instance, "YOUR_RONGCLOUD_APP_KEY")
        RongIM.setOnReceiveMessageListener { message, left ->
            if (message == null) throw NullPointerException()
            // Only private conversations trigger a profile lookup; every other conversation type
            // passes through unchanged.
            when (message.conversationType) {
                Conversation.ConversationType.PRIVATE -> {
                    refreshMessageInfo(message)
                }
            }
            false
        }

        ToastUtils.init(this)
    }

    private fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Each request is rebuilt with the routed URL. This interceptor is added first, so the
        // logging interceptor added after it sees the rewritten URL.
        builder.addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(routed(chain.request().url())).build()) }
        if (isDebug) {
            //日志拦截器
            val loggingInterceptor = HttpLoggingInterceptor("OkGo")
            loggingInterceptor.apply {
                // BODY level logs full request and response bodies, and it is enabled only in
                // debug builds.
                setPrintLevel(HttpLoggingInterceptor.Level.BODY)
                setColorLevel(java.util.logging.Level.INFO)
            }
            builder.addInterceptor(loggingInterceptor)
        }

        builder.connectTimeout(60L, TimeUnit.SECONDS)   //连接超时
                .readTimeout(60L, TimeUnit.SECONDS)    //读取超时

        return builder.build()
    }

    /** The shop server's hosts and WeChat's web sign-in are reached at server_address. */
    private fun routed(url: okhttp3.HttpUrl): okhttp3.HttpUrl {
        // Parses the resource on every request; HttpUrl.get throws IllegalArgumentException if
        // server_address is not a valid URL.
        val server = okhttp3.HttpUrl.get(getString(R.string.server_address))
        // && binds tighter than ||, so the WeChat host matches on any port, while the two listed
        // hosts match only on port 3303. Path and query are kept; for example, an
        // api.weixin.qq.com request keeps its path but uses the server's scheme, host and port.
        return if (url.host() == "api.weixin.qq.com" || url.port() == 3303 && url.host() in setOf("203.0.113.10", "203.0.113.1"))
            url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        else url
    }

    private fun refreshMessageInfo(message: Message) {
        if (message.conversationType == Conversation.ConversationType.PRIVATE) {
            // A lookup is made only when the cache has no entry for the sender.
            if (RongUserInfoManager.getInstance().getUserInfo(message.targetId) == null) {
                val params = HashMap<String, String>(1)
                params["userId"] = message.targetId
                // This hard-coded URL matches routed, so the request is actually sent to
                // server_address.
                OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getOtherUserInfo", this, params, object : JsonCallback<ResponseBean<UserInfoBean>>() {
                    override fun onSuccess(response: Response<ResponseBean<UserInfoBean>>) {
                        // Builds the cache entry from the sender id plus the name and head image
                        // URL returned by the server.
                        val userInfo = UserInfo(message.targetId, response.body().data.name, Uri.parse(response.body().data.headImg))

                        RongIM.getInstance().refreshUserInfoCache(userInfo)
                    }
                })
            }
        }
    }
}
