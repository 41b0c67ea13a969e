package com.p.motion.http.model

/**
 * One news article; the caller checks the HTTP status, not a code in the body.
 */
data class ArticleDetailResponse(
    val `data`: ArticleDetailData?
)
