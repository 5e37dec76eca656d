package com.sollevia.petshop.bean

/** A withdrawal; no caller reads a member yet. */
class WalletRecordBean
