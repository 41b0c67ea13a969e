package com.p.motion.aop

/**
 * 防重复点击标记（项目里没有 AOP，只作标记）
 */
annotation class SingleClick
