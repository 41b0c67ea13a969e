package com.p.motion.ui.fragment

/**
 * Keys for this fragment's arguments bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_PARAM3 = "sex"
