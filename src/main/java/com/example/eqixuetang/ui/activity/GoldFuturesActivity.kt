/*
 * An EntryActivity screen whose title is the advanced_knowledge string.
 */
package com.example.eqixuetang.ui.activity

import com.example.eqixuetang.R

class GoldFuturesActivity : EntryActivity(R.string.advanced_knowledge)
