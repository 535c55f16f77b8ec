/*
 * An EntryActivity screen whose title is the exchange_rate_market string.
 */
package com.example.eqixuetang.ui.activity

import com.example.eqixuetang.R

class ExchangeRateActivity : EntryActivity(R.string.exchange_rate_market)
