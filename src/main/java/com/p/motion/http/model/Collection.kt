/*
 * Holds a collection's descriptive text, image links, social handles, flags and fee settings as
 * one immutable value, reusing WalletAssetsApi's DisplayData and the Fees model, with equality,
 * hashing, copy and toString generated over every property.
 */
package com.p.motion.http.model

import com.p.motion.http.api.WalletAssetsApi.DisplayData

/**
 * Every property is non-nullable, so a null value cannot be stored here; the fee basis-point
 * fields are Strings and must be parsed before any arithmetic.
 */
data class Collection(
    val banner_image_url: String,
    val chat_url: String,
    val created_date: String,
    val default_to_fiat: Boolean,
    val description: String,
    val dev_buyer_fee_basis_points: String,
    val dev_seller_fee_basis_points: String,
    val discord_url: String,
    val display_data: DisplayData,
    val external_url: String,
    val featured: Boolean,
    val featured_image_url: String,
    val fees: Fees,
    val hidden: Boolean,
    val image_url: String,
    val instagram_username: String,
    val is_nsfw: Boolean,
    val is_rarity_enabled: Boolean,
    val is_subject_to_whitelist: Boolean,
    val large_image_url: String,
    val medium_username: String,
    val name: String,
    val only_proxied_transfers: Boolean,
    val opensea_buyer_fee_basis_points: String,
    val opensea_seller_fee_basis_points: String,
    val payout_address: String,
    val require_email: Boolean,
    val safelist_request_status: String,
    val short_description: String,
    val slug: String,
    val telegram_url: String,
    val twitter_username: String,
    val wiki_url: String
)
