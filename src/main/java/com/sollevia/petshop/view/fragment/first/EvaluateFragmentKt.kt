@file:JvmName("EvaluateFragmentKt")

package com.sollevia.petshop.view.fragment.first

/**
 * Same text as the Bundle key newInstance writes and initView reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
