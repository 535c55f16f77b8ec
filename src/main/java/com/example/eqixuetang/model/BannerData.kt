/*
 * Wraps a URI string as a HomeBanner.Advertisement through its uri.
 */
package com.example.eqixuetang.model

import com.songbai.apparms.widget.banner.HomeBanner

class BannerData(override val uri: String) : HomeBanner.Advertisement
