/*
 * Describes a login request for the com.hjq.http client: getApi returns the endpoint path, fluent
 * setters store account and password, and Bean exposes the returned token.
 */
package com.p.motion.http.api

import com.hjq.http.config.IRequestApi

class LoginApi : IRequestApi {
    private var account: String? = null
    private var password: String? = null

    override fun getApi(): String {
        return "Employee/Login?"
    }

    fun setAccount(account: String?): LoginApi {
        this.account = account
        return this
    }

    fun setPassword(password: String?): LoginApi {
        this.password = password
        return this
    }

    class Bean {
        private var token: String? = null
        fun getToken(): String? {
            return token
        }
    }
}
