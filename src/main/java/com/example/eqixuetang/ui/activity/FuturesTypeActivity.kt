/*
 * An EntryActivity screen whose title is the futures_type string.
 */
package com.example.eqixuetang.ui.activity

import com.example.eqixuetang.R

class FuturesTypeActivity : EntryActivity(R.string.futures_type)
