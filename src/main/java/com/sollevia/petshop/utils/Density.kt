/*
 * Rescales the display metrics of these resources so the design width in dp spans the screen.
 * Density becomes widthPixels / designWidthDP, scaledDensity keeps its ratio to density, and
 * densityDpi is 160 × density.
 */
package com.sollevia.petshop.utils

import android.content.Context
import android.content.res.Configuration

/**
 * 按设计图宽度(dp)修改当前屏幕的density等系数
 */
fun Context.setDensityWidth(designWidthDP: Int) {
    val configuration = Configuration()
    // 设置为默认配置
    configuration.setToDefaults()
    this.createConfigurationContext(configuration)

    // The fields of this metrics object are overwritten below. For example, 1080 px across with a
    // design width of 360 gives density 3.0 and densityDpi 480.
    val displayMetrics = resources.displayMetrics
    // 计算出缩放后的（当前设备）density
    val targetDensity = displayMetrics.widthPixels * 1.0f / designWidthDP
    // 计算出缩放后的（当前设备）scaledDensity
    val targetScaledDensity = displayMetrics.scaledDensity * (targetDensity / displayMetrics.density)
    // 计算出缩放后的（当前设备）densityDpi
    val targetDensityDpi = (160 * targetDensity).toInt()

    // 修改displayMetrics中的系数
    displayMetrics.density = targetDensity
    displayMetrics.scaledDensity = targetScaledDensity
    displayMetrics.densityDpi = targetDensityDpi
}
