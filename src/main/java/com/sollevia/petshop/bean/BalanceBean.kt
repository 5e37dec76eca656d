package com.sollevia.petshop.bean

/** A balance change; no caller reads a member yet. */
class BalanceBean
