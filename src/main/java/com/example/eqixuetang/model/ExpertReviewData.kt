/*
 * One expert review: title, time, source, image URL and article URL.
 */
package com.example.eqixuetang.model

data class ExpertReviewData(
    val title: String,
    val time: String,
    val source: String,
    val imageUrl: String,
    val infoUrl: String
)
