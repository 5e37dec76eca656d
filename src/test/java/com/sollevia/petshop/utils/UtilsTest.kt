package com.sollevia.petshop.utils

import android.app.Application
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.TimeZone

/** The rules of the utils that the app's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun phoneAndBlankChecks() {
        listOf("13812345678", "19900000000").forEach { assertTrue(it, ComMethod.isMobileNO(it)) }
        listOf("12812345678", "1381234567", "138123456789", "1381234567a", "", null)
            .forEach { assertFalse("$it", ComMethod.isMobileNO(it)) }
        assertTrue(ComMethod.isBlank(null) && ComMethod.isBlank(" ") && !ComMethod.isBlank(" a"))
    }

    @Test
    fun dateAndCountdownFormats() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val t = 1614805567000L // 2021-03-04 05:06:07 +08:00
        assertEquals("2021.03.04", ComMethod.int2Date(t))
        assertEquals("2021-03-04", ComMethod.int2ymdDate(t))
        assertEquals("2021-03-04 05:06", ComMethod.int2ymdhmDate(t))
        assertEquals("03-04 05:06", ComMethod.int2mdhmDate(t))
        assertEquals("2021-03-04 05:06:07", ComMethod.int2DateLong(t))
        assertEquals("2021-03-04 05:06", ComMethod.getDateToString(t))
        assertArrayEquals(arrayOf("07", "59", "59"), ComMethod.getLookTime(8 * 3600_000L - 1000))
        assertArrayEquals(arrayOf("100", "00", "05"), ComMethod.getLookTime(360_005_999L))
        assertArrayEquals(arrayOf("00", "00", "00"), ComMethod.getLookTime(-3000))

        // SMS code button: 60 s wait after a send, then the button comes back
        val button = TextView(app).apply { text = "获取验证码" }
        assertFalse(SmsTimeUtils.check(7, true))
        SmsTimeUtils.check(7, false)
        SmsTimeUtils.startCountdown(button)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("60s后重新获取", button.text.toString())
        assertFalse(button.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(SmsTimeUtils.check(7, true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("获取验证码", button.text.toString())
        assertTrue(button.isEnabled)
        assertFalse(SmsTimeUtils.check(7, true))
    }

    @Test
    fun md5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", ComMethod.stringToMd5("123456"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ComMethod.stringToMd5(""))
    }

    @Test
    fun searchHistoryNewestFirstWithoutRepeats() {
        HistorySearchUtil.getInstance(app).apply { putNewSearch("猫粮"); putNewSearch("狗粮"); putNewSearch("猫粮") }
        assertEquals(listOf("猫粮", "狗粮"), HistorySearchUtil.getInstance(app).queryHistorySearchList())
        HistorySearchUtil.getInstance(app).deleteAllHistorySearch()
        assertEquals(emptyList<String>(), HistorySearchUtil.getInstance(app).queryHistorySearchList())
    }

    @Test
    fun cacheSizeAndClearing() {
        DataCleanManager.clearAllCache(app)
        assertEquals("0B", DataCleanManager.getTotalCacheSize(app))
        File(app.cacheDir, "img").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(2048))
        File(app.cacheDir, "b.bin").writeBytes(ByteArray(512))
        assertEquals("2.50KB", DataCleanManager.getTotalCacheSize(app))
        DataCleanManager.clearAllCache(app)
        assertEquals("0B", DataCleanManager.getTotalCacheSize(app))
        assertTrue(app.cacheDir.isDirectory)
    }
}
