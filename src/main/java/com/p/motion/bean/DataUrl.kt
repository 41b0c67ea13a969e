package com.p.motion.bean

/**
 * Payload of UploadPicturesBean; nothing reads its members, so Gson ignores every key.
 */
class DataUrl
