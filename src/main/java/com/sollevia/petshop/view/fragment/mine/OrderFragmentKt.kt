@file:JvmName("OrderFragmentKt")

package com.sollevia.petshop.view.fragment.mine

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
