/*
 * Hosts the app's five main tabs and, at start-up, gets a one-shot AMap location, connects RongIM
 * and asks the server whether a newer app version exists. Location results go into
 * PreferencesManger and are announced over LiveEventBus. An update check may start a
 * FileDownloader task that saves an APK to mLocalDownVersionPath. The download callbacks post
 * progress codes to mHandler, which redraws one notification and, when the update is mandatory, a
 * blocking progress dialog, then starts the installer. The fields force, mLocalDownVersionPath and
 * the download dialog views are shared across these steps, so showDownload must run before any
 * forced-update progress arrives.
 */
package com.sollevia.petshop.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.VersionBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import com.sollevia.petshop.view.custom.tabhost.TabItem
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost
import com.sollevia.petshop.view.fragment.main.ChannelFragment
import com.sollevia.petshop.view.fragment.main.FirstFragment
import com.sollevia.petshop.view.fragment.main.MineFragment
import com.sollevia.petshop.view.fragment.main.MsgFragment
import com.sollevia.petshop.view.fragment.main.ShoppingCarFragment
import com.yanzhenjie.permission.AndPermission
import com.youth.banner.util.LogUtils

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

import java.io.File

/**
 * Implements AMapLocationListener so that startLocation can register the activity itself as the
 * receiver of location results.
 */
class MainActivity : BaseNoTitleActivity(), AMapLocationListener {
    /**
     * Time of the last back press, in epoch milliseconds; 0 until the first press, so the first
     * press always shows the toast.
     */
    private var mExitTime: Long = 0
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Time the last progress message was sent; progress uses it to send at most one update per 200
     * ms.
     */
    private var currentTime: Long = 0
    /**
     * mTabTitle, mImageResId and mFragClass are parallel arrays read by the same index in
     * initTabHost, so they must keep the same length and order; index 3 is the cart tab that
     * initEvent switches to.
     */
    private val mTabTitle = arrayOf("首页", "频道", "消息", "购物车", "我的")
    private val mImageResId = intArrayOf(
        R.drawable.sel_tab_first,
        R.drawable.sel_tab_channel,
        R.drawable.sel_tab_msg,
        R.drawable.sel_tab_shopping_car,
        R.drawable.sel_tab_mine
    )
    private val mFragClass = arrayOf<Class<*>>(
        FirstFragment::class.java,
        ChannelFragment::class.java,
        MsgFragment::class.java,
        ShoppingCarFragment::class.java,
        MineFragment::class.java
        )




    /**
     * Builds the tabs first, then starts the version check; location work begins only once the
     * runtime location permission is granted.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        initTabHost()
        getVersion()
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                startLocation()
            }
            .onDenied {
                // Location is never started when the permission is denied, so the location
                // preferences keep whatever they held before.
                ToastUtils.show("请授予相关权限")
            }
            .start()
        // Connects with the token stored under "rongtoken"; success and failure are only logged,
        // so screens that depend on the connection get no signal from here.
        RongIM.connect(PreferencesManger.getValue("rongtoken", String::class.java).toString() + "", object : RongIMClient.ConnectCallback() {
            /**
             * 连接融云成功
             */
            override fun onSuccess(userId: String) {
                Log.e("融云", "成功")
            }

            /**
             * 连接融云失败
             */
            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                Log.e("融云", "失败$errorCode")
            }

            // Database-open status is not handled.
            override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus) {}
        })
    }

    override fun getLayoutId(): Int
        = R.layout.activity_main


    /**
     * Both observers are bound to this activity as lifecycle owner, so they stop receiving events
     * once it is destroyed.
     */
    override fun initEvent() {
        LiveEventBus.get(ComNum.GO_SHOPPING_CAR, String::class.java).observe(this) {
            // Tab index 3 is ShoppingCarFragment in mFragClass.
            findViewById<XFragmentTabHost>(R.id.main_tabHost).currentTab = 3
        }
        LiveEventBus.get(ComNum.DOWNLOAD_VERSION, String::class.java).observe(this) {
            // The event payload is used as the download URL; this path does not call showDownload,
            // so no progress dialog is shown for it.
            downloadFile(it)
        }
    }

    private fun initTabHost() {

        // setup must run before addTabItem, because it attaches the fragment manager and the
        // container that the tabs load into.
        findViewById<XFragmentTabHost>(R.id.main_tabHost).setup(this, supportFragmentManager, R.id.main_tab_content)

        for (i in mFragClass.indices) {
            // Each tab gets its own empty Bundle as fragment arguments.
            val bundle = Bundle()
            findViewById<XFragmentTabHost>(R.id.main_tabHost).addTabItem(TabItem(mTabTitle[i], mImageResId[i]), mFragClass[i], bundle)
        }
    }

    /**
     * The client and its options are created only on the first call; later calls reuse them and
     * just re-register the listener and start again.
     */
    private fun startLocation() {
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(applicationContext)
            mLocationOption = AMapLocationClientOption()
            mLocationOption!!.isOnceLocation = true
            // 5 * 60 * 1000 = 300000 ms.
            mLocationOption!!.interval = (5 * 60 * 1000).toLong()

            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            mLocationClient!!.setLocationOption(mLocationOption)
        }
        //设置定位监听
        mLocationClient!!.setLocationListener(this)
        //启动定位
        mLocationClient!!.startLocation()
    }

    @SuppressLint("CheckResult", "WrongConstant")
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
    // A null location is ignored and no LOCATION_SUCCESS event is posted.
    aMapLocation?.let {
        // Error code 0 is the success branch; every other code falls through to the fallback
        // values below.
        if (it.errorCode == 0) {
            val country = it.country+ ""
            val province = it.province
            val city = it.city + ""
            val lat = it.latitude.toString() + ""
            val lon = it.longitude.toString() + ""
            PreferencesManger.saveValue("location_city", it.city)
            PreferencesManger.saveValue("location_province", province)
            // Stored as "country,province,city", for example "A,B,C" for country A, province B and
            // city C.
            PreferencesManger.saveValue("location_name", "$country,$province,$city")
            PreferencesManger.saveValue("latitude", lat)
            PreferencesManger.saveValue("longitude", lon)
            LogUtils.e("定位成功==>country:$country province: $province city:$city latitude:$lat longitude:$lon")
        } else {
            // For error code 6 a GPS prompt is shown, but only when ComMethod.isOPen reports false
            // for this context.
            if (it.errorCode == 6) {
                if (!ComMethod.isOPen(this)) {
                    ToastUtils.show("定位失败，为给你提供更好的服务，请打开GPS")
                }
            }
            // On failure, placeholder values overwrite any earlier location, so readers always
            // find entries, with latitude and longitude set to "0".
            PreferencesManger.saveValue("location_city", "定位失败")
            PreferencesManger.saveValue("location_province", "")
            PreferencesManger.saveValue("location_name", "")
            PreferencesManger.saveValue("latitude", "0")
            PreferencesManger.saveValue("longitude", "0")
            LogUtils.e("location Error, ErrCode:" + it.errorCode + ", errInfo:" + it.errorInfo)
        }
        // Posted after both success and failure, so observers must read the stored values to tell
        // which happened.
        LiveEventBus.get<Any>(ComNum.LOCATION_SUCCESS).post("")
    }
        }

    /**
     * Exit needs two back presses within 2000 ms: a press at t=10000 stores the time; a press at
     * 11500 (1500 ms later) exits, while one at 12500 (2500 ms later) shows the toast again and
     * restarts the window.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                System.exit(0)
            } else {
                ToastUtils.show("再按一次返回键退出" + this.getString(R.string.app_name))
                mExitTime = System.currentTimeMillis()
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    @SuppressLint("CheckResult")
    private fun getVersion() {

        val map = mutableMapOf<String,String>()
        map["type"] = "1"
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/public/getVersion", this, map, object : JsonCallback<ResponseBean<VersionBean>>() {
            @SuppressLint("CheckResult")
            override fun onSuccess(response: Response<ResponseBean<VersionBean>>) {
                // A response with null data does nothing.
                response.body().data?.let {
                    try {
                        val version = response.body().data.version
                        // The server version is a string parsed with toInt; for example "12"
                        // against an installed code of 11 offers an update, while a non-numeric
                        // value throws and reaches the catch below.
                        if (version.toInt() > ComMethod.getVersionCode(this@MainActivity)) {
                            // Stored in the field force, which the notification methods read later
                            // to decide whether to drive the progress dialog.
                            force = response.body().data.mandatory == 1
                            if (force) {
                                val dialog = Dialog(this@MainActivity, R.style.loading_dialog)
                                val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_ok, null)
                                val textView = view.findViewById<TextView>(R.id.textView)
                                textView.text = "此次更新为强制更新，点击确定开始下载"
                                val textOk = view.findViewById<View>(R.id.text_ok)
                                // The click subscription is registered through addDisposable, the
                                // base activity's disposal hook.
                                addDisposable(textOk.rxClick().subscribe {
                                    AndPermission.with(this@MainActivity)
                                            .runtime()
                                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .onGranted {
                                                dialog.dismiss()
                                                // showDownload has to run before downloadFile,
                                                // because forced-mode progress updates write to
                                                // progressBar and textProgress, which showDownload
                                                // initialises.
                                                showDownload()
                                                downloadFile(response.body().data.url)
                                            }
                                            .onDenied {
                                                ToastUtils.show("请授予相关权限")
                                            }
                                            .start()
                                })
                                dialog.setContentView(view)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.setCancelable(false)
                                dialog.show()
                            } else {
                                // Optional update: the download starts only on the right button
                                // and with storage permission, and no progress dialog is shown.
                                ComMethod.openYesOrNoDialog(this@MainActivity, "发现新版本，是否安装？", "取消", "确定", object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        AndPermission.with(this@MainActivity)
                                            .runtime()
                                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .onGranted {
                                                downloadFile(response.body().data.url)
                                            }
                                            .onDenied {
                                                ToastUtils.show("请授予相关权限")
                                            }
                                            .start()
                                    }

                                    // Declining does nothing; the check runs again the next time
                                    // initView runs.
                                    override fun onLeftClick() {

                                    }
                                })
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when parsing the version or reading the response throws.
                        ToastUtils.show("错误的版本号")
                    }
                }

            }
        })
    }


    /**
     * Dialog and views created by showDownload and updated by the notification methods during a
     * forced update.
     */
    private var mProgressDialog: Dialog? = null
    private lateinit var textProgress: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Set only by getVersion; it stays false unless the server marked the update mandatory.
     */
    private var force = false
    internal fun showDownload() {
        // Every call creates a new dialog and replaces the stored reference.
        mProgressDialog = Dialog(this, R.style.loading_dialog)
        val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_download, null)
        textProgress = view.findViewById(R.id.text_progress)
        progressBar = view.findViewById(R.id.progressBar)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        mProgressDialog!!.setContentView(view)
        mProgressDialog!!.show()
    }

    /**
     * Target APK path, set by downloadFile and read by both notification builders and installApk.
     */
    private var mLocalDownVersionPath = ""

    internal fun downloadFile(path: String) {
        // The APK always goes to the same name, meter.apk, in the app's external Downloads
        // directory, and any earlier file at that path is deleted before the new download starts.
        mLocalDownVersionPath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/meter.apk"
        ComMethod.deleteSingleFile(mLocalDownVersionPath)
        FileDownloader.getImpl().create(path)
            .setPath(mLocalDownVersionPath)
            .setListener(object : FileDownloadListener() {
                // The percentage is computed in Double, so a totalBytes of 0 gives NaN or Infinity
                // in the log instead of throwing.
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.d(
                        "feifei",
                        "pending taskId:" + task.id + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes
                    )
                }

                override fun connected(
                    task: BaseDownloadTask,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    Log.d(
                        "feifei",
                        "connected taskId:" + task.id + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes + ",speed:" + task.speed
                    )
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    // For example, 512 of 2048 bytes gives 0.25, and percentInt is 25.
                    val percent = soFarBytes * 1.0 / totalBytes
                    val percentInt = (percent * 100).toInt()
                    // Throttle notification updates to one every 200 ms
                    if (System.currentTimeMillis() - currentTime > 200 && percentInt < 100) {
                        currentTime = System.currentTimeMillis()
                        // Message code 1 is the only one handleMessage acts on; arg1 carries a
                        // percentage, 100 for done or -1 for failure.
                        val msg = mHandler.obtainMessage(1)
                        msg.arg1 = percentInt
                        mHandler.sendMessage(msg)
                    }
                    Log.d(
                        "feifei",
                        "progress taskId:" + task.id + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + percent + ",speed:" + task.speed
                    )

                }

                override fun blockComplete(task: BaseDownloadTask) {
                    // Sends 100 without throttling, which makes the notification methods start the
                    // installer.
                    val msg = mHandler.obtainMessage(1)
                    msg.arg1 = 100
                    mHandler.sendMessage(msg)
                    Log.d(
                        "feifei",
                        "blockComplete taskId:" + task.id + ",filePath:" + task.path + ",fileName:" + task.filename + ",speed:" + task.speed + ",isReuse:" + task.reuse()
                    )

                }

                // Completion is only logged; the install is triggered by the 100 sent in
                // blockComplete.
                override fun completed(task: BaseDownloadTask) {
                    Log.d(
                        "feifei",
                        "blockComplete taskId:" + task.id + ",filePath:" + task.path + ",fileName:" + task.filename + ",speed:" + task.speed + ",isReuse:" + task.reuse()
                    )

                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.d(
                        "feifei",
                        "progress taskId:" + task.id + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes + ",speed:" + task.speed
                    )

                }


                override fun error(task: BaseDownloadTask, e: Throwable) {
                    Log.d("feifei", "error taskId:" + task.id + ",e:" + e.localizedMessage)
                    val msg = mHandler.obtainMessage(1)
                    // -1 is the failure code, and it makes the notification show a failure text
                    // and close the progress dialog.
                    msg.arg1 = -1
                    mHandler.sendMessage(msg)

                }

                override fun warn(task: BaseDownloadTask) {
                    Log.d("feifei", "warn taskId:" + task.id)

                }

                // Retries are not reported.
                override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {

                }
            })
            .start()
    }

    /**
     * Created while the activity is constructed, so it uses that thread's Looper, and downloader
     * callbacks reach the views and notifications through it.
     */
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                // API 26 and above needs a notification channel, so that path uses the platform
                // builder with a channel.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    setNotificationDemoForAndroidO(msg.arg1)
                } else {
                    setNotificationDemoSecond(msg.arg1)
                }
            }
        }
    }

    /**
     * android 低于 8
     */
    private fun setNotificationDemoSecond(progress: Int) {
        // Used below API 26, where channels do not exist.
        val builder = NotificationCompat.Builder(this, "default")
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        builder.setSmallIcon(R.mipmap.ic_launcher)
        val intent: Intent

        // From API 24 the file is exposed through a FileProvider content URI with a read grant
        // instead of a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri =
                FileProvider.getUriForFile(application, "com.sollevia.meterchat.FileProvider", File(mLocalDownVersionPath))
            intent = Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(File(mLocalDownVersionPath)),
                "application/vnd.android.package-archive"
            )
        }
        // Tapping the notification opens the installer for the same APK; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its intent.
        val pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // Repeated updates under the same id do not alert again.
        builder.setOnlyAlertOnce(true)
        builder.setContentTitle(this.getString(R.string.app_name))
        // progress is a percentage from 0 to 99, or 100 for done, or -1 for failure.
        if (progress != -1) {
            if (progress != 100) {
                builder.setContentText("正在下载：$progress%")
                if (force) {
                    // Only forced updates touch these lateinit views, which showDownload has set
                    // by then.
                    progressBar.progress = progress
                    textProgress.text = "$progress%"
                }
            } else {
                builder.setContentText("下载完成")
                builder.setContentTitle("点击安装")
                builder.setTicker("请安装")
                // The installer starts at once; in forced mode the dialog below lets the user
                // launch it again.
                installApk()
                if (force) {
                    // The non-cancelable dialog leaves installing as the only action during a
                    // forced update.
                    mProgressDialog!!.dismiss()
                    val dialog = Dialog(this@MainActivity, R.style.loading_dialog)
                    val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_ok, null)
                    val textView = view.findViewById<TextView>(R.id.textView)
                    textView.text = "此次更新为强制更新，点击确定进行安装"
                    val ok = view.findViewById<TextView>(R.id.text_ok)
                    ok.setOnClickListener { installApk() }
                    dialog.setContentView(view)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }
        } else {
            builder.setContentText("下载失败")
            // The safe call is needed because the progress dialog exists only if showDownload ran.
            mProgressDialog?.dismiss()
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, null))
        // The fixed id makes each update replace the same notification.
        manager.notify(10, builder.build())
    }

    /**
     * android 高于8
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setNotificationDemoForAndroidO(progress: Int) {

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = Notification.Builder(this, "testNotification")
        // Re-registering an existing channel id does not create a second channel, so calling this
        // on every update keeps one channel.
        val channel = NotificationChannel("testNotification", "notification", NotificationManager.IMPORTANCE_DEFAULT)
        builder.setChannelId("testNotification")
        val intent: Intent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri =
                FileProvider.getUriForFile(application, "com.sollevia.meterchat.FileProvider", File(mLocalDownVersionPath))
            intent = Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(File(mLocalDownVersionPath)),
                "application/vnd.android.package-archive"
            )
        }
        val pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)
        manager.createNotificationChannel(channel)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setOnlyAlertOnce(true)
        // Tapping the notification also removes it.
        builder.setAutoCancel(true)
        builder.setContentTitle(this.getString(R.string.app_name))
        if (progress != -1) {
            if (progress != 100) {
                builder.setContentText("正在下载：$progress%")
                if (force) {
                    progressBar.progress = progress
                    textProgress.text = "$progress%"
                }
            } else {
                builder.setContentTitle("点击安装")
                builder.setTicker("请安装")
                installApk()
                if (force) {
                    mProgressDialog!!.dismiss()
                    val dialog = Dialog(this@MainActivity, R.style.loading_dialog)
                    val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_ok, null)
                    val textView = view.findViewById<TextView>(R.id.textView)
                    textView.text = "此次更新为强制更新，点击确定进行安装"
                    val ok = view.findViewById<TextView>(R.id.text_ok)
                    ok.setOnClickListener { installApk() }
                    dialog.setContentView(view)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                    dialog.show()
                }
                // The content text is set after the dialog; the title already reads as an install
                // prompt.
                builder.setContentText("下载完成")
            }
        } else {
            builder.setContentText("下载失败")
            mProgressDialog?.dismiss()
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, null))
        // Shows the time of the latest update on the notification.
        builder.setWhen(System.currentTimeMillis()).setShowWhen(true)
        manager.notify(10, builder.build())
    }

    /**
     * Opens the system package installer for the downloaded file, using a content URI with a
     * temporary read grant on API 24 and above and a file URI below that.
     */
    private fun installApk() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(this, "com.sollevia.meterchat.FileProvider", File(mLocalDownVersionPath))
            intent = Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(Uri.fromFile(File(mLocalDownVersionPath)), "application/vnd.android.package-archive")
        }
        // FLAG_ACTIVITY_NEW_TASK makes the installer start in its own task.
        startActivity(intent)
    }




}
