package com.example.eqixuetang.model

/**
 * One scraped news row; an imageUrl of "" means the row has no image.
 */
data class OuterDiskData(
    val imageUrl: String,
    val title: String,
    val time: String,
    val infoUrl: String
)
