@file:JvmName("SearchGoodsFragmentKt")

package com.sollevia.petshop.view.fragment.first

/**
 * Private to this file, so the same name in sibling files doesn't clash.
 */
private const val ARG_PARAM1 = "param1"
