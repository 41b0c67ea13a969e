/*
 * Pairs an address, config string and profile image URL with a User.
 */
package com.p.motion.http.model

import com.p.motion.http.api.WalletAssetsApi.User

data class Owner(
    val address: String,
    val config: String,
    val profile_img_url: String,
    val user: User
)
