package com.sollevia.petshop.bean

/** An earning from an invited user; no caller reads a member yet. */
class UserEarningsBean
