/*
 * Describes one request for a wallet's assets at a fixed HTTPS endpoint, together with the nested
 * data classes that model its JSON reply. Callers chain the setters, each returning the same
 * instance, to fill the query values before handing the object on through the IRequestApi
 * contract. The reply nests as WalletAssetsBean holding Asset items, and each Asset points to its
 * contract, collection, creator and owner models.
 */
package com.p.motion.http.api

import com.hjq.http.config.IRequestApi

/**
 * IRequestApi only requires getApi here; the rest of the class stores query values and declares
 * the reply types.
 */
class WalletAssetsApi : IRequestApi {

    /**
     * Stays null until setOwner is called, so there is no default owner.
     */
    private var owner: String? = null

    /**
     * Held as text rather than a number, so a caller passes e.g. "20" and no range check is made
     * here.
     */
    private var limit: String? = null

    /**
     * Starts at false rather than null, so it has a value even if setIncludeOrders is never
     * called; passing null clears it.
     */
    private var includeOrders: Boolean? = false

    /**
     * Defaults to "desc", and the setter accepts any string without checking it.
     */
    private var orderDirection: String? = "desc"

    private var password: String? = null


    override fun getApi(): String {
        // The URL ends in "?", so query values go after it rather than being built into this
        // string.
        return "https://api.opensea.io/api/v1/assets?"
    }

    /**
     * Returns this so calls chain, e.g.
     * WalletAssetsApi().setOwner(a).setLimit("20").setOrderDirection("asc").
     */
    fun setOwner(owner: String?): WalletAssetsApi {
        this.owner = owner
        return this
    }

    fun setLimit(limit: String?): WalletAssetsApi {
        this.limit = limit
        return this
    }

    fun setIncludeOrders(includeOrders: Boolean?): WalletAssetsApi {
        this.includeOrders = includeOrders
        return this
    }

    fun setOrderDirection(orderDirection: String?): WalletAssetsApi {
        this.orderDirection = orderDirection
        return this
    }



    /**
     * Top-level reply: the page of assets plus the next and previous values as plain strings.
     */
    data class WalletAssetsBean(
        val assets: List<Asset> ,
        val next: String ,
        val previous: String
    )

    /**
     * id is an Int while token_id is a String, so token ids too large for an Int still fit here.
     */
    data class Asset(
        val animation_original_url: String ,
        val animation_url: String ,
        val asset_contract: AssetContract ,
        val background_color: Int ,
        val collection: Collection ,
        val creator: Creator ,
        val decimals: Int ,
        val description: String ,
        val external_link: String ,
        val id: Int ,
        val image_original_url: String ,
        val image_preview_url: String ,
        val image_thumbnail_url: String ,
        val image_url: String ,
        val is_nsfw: Boolean ,
        val is_presale: Boolean ,
        val name: String ,
        val num_sales: Int ,
        val owner: Owner ,
        val permalink: String ,
        val supports_wyvern: Boolean ,
        val token_id: String ,
        val token_metadata: String ,
        val top_bid: Int
    )

    /**
     * Fee fields here are Int; if read as basis points, 250 would mean 2.5 percent.
     */
    data class AssetContract(
        val address: String ,
        val asset_contract_type: String ,
        val buyer_fee_basis_points: Int ,
        val created_date: String ,
        val default_to_fiat: Boolean ,
        val description: String ,
        val dev_buyer_fee_basis_points: Int ,
        val dev_seller_fee_basis_points: Int ,
        val external_link: String ,
        val image_url: String ,
        val name: String ,
        val nft_version: String ,
        val only_proxied_transfers: Boolean ,
        val opensea_buyer_fee_basis_points: Int ,
        val opensea_seller_fee_basis_points: Int ,
        val opensea_version: String ,
        val owner: Int ,
        val payout_address: String ,
        val schema_name: String ,
        val seller_fee_basis_points: Int ,
        val symbol: String ,
        val total_supply: String
    )

    /**
     * The same fee names as in AssetContract are typed String here, so numeric use needs parsing,
     * e.g. "250" to 250.
     */
    data class Collection(
        val banner_image_url: String ,
        val chat_url: String ,
        val created_date: String ,
        val default_to_fiat: Boolean ,
        val description: String ,
        val dev_buyer_fee_basis_points: String ,
        val dev_seller_fee_basis_points: String ,
        val discord_url: String ,
        val display_data: DisplayData ,
        val external_url: String ,
        val featured: Boolean ,
        val featured_image_url: String ,
        val fees: Fees ,
        val hidden: Boolean ,
        val image_url: String ,
        val instagram_username: String ,
        val is_nsfw: Boolean ,
        val is_rarity_enabled: Boolean ,
        val is_subject_to_whitelist: Boolean ,
        val large_image_url: String ,
        val medium_username: String ,
        val name: String ,
        val only_proxied_transfers: Boolean ,
        val opensea_buyer_fee_basis_points: String ,
        val opensea_seller_fee_basis_points: String ,
        val payout_address: String ,
        val require_email: Boolean ,
        val safelist_request_status: String ,
        val short_description: String ,
        val slug: String ,
        val telegram_url: String ,
        val twitter_username: String ,
        val wiki_url: String ,
    )

    /**
     * user is a plain String here, while Owner.user is a nested User.
     */
    data class Creator(
        val address: String ,
        val config: String ,
        val profile_img_url: String ,
        val user: String ,
    )

    data class Owner(
        val address: String ,
        val config: String ,
        val profile_img_url: String ,
        val user: User ,
    )

    /**
     * display_type, max_value and order are Any, so whatever JSON type arrives is kept without a
     * fixed Kotlin type.
     */
    data class Trait(
        val display_type: Any ,
        val max_value: Any ,
        val order: Any ,
        val trait_count: Int ,
        val trait_type: String ,
        val value: Int ,
    )

    data class DisplayData(
        val card_display_style: String ,
    )

    /**
     * Each fee object gets its own class because its keys are fixed property names.
     */
    data class Fees(
        val opensea_fees: OpenseaFees ,
        val seller_fees: SellerFees ,
    )

    /**
     * The backticked name lets a hex key be a property, so only the value under exactly that key
     * is captured.
     */
    data class OpenseaFees(
        val `0x0000a26b00c1f0df003000390027140000faa719`: Int
    )

    /**
     * Like OpenseaFees, this holds one value under one fixed key, and any other keys are not kept.
     */
    data class SellerFees(
        val `0xc20ac0a8cd4e3b1c2e1999a56ecd2c5a519eec1e`: Int
    )

    /**
     * Holds only the username of an Owner's nested user object.
     */
    data class User(
        val username: String
    )
}
