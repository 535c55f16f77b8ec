/*
 * An EntryActivity screen whose title is the beginner_guide string.
 */
package com.example.eqixuetang.ui.activity

import com.example.eqixuetang.R

class FuturesStartActivity : EntryActivity(R.string.beginner_guide)
