/*
 * Supplies the HTTP library's server settings: host read from AppConfig, a fixed path prefix, and
 * form-encoded request bodies.
 */
package com.p.motion.http.model

import com.hjq.http.config.IRequestServer
import com.hjq.http.model.BodyType
import com.p.motion.other.AppConfig

/**
 * 请求服务器配置
 */
class RequestServer : IRequestServer {

    /**
     * 主机地址
     */
    override fun getHost(): String {
        // Read on every call rather than cached here.
        return AppConfig.hostUrl
    }

    /**
     * 接口路径
     */
    override fun getPath(): String? {
        return "api/"
    }

    /**
     * 参数类型
     */
    override fun getType(): BodyType {
        return BodyType.FORM
    }
    
}
