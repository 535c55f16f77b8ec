/*
 * Declares an empty class, dapan_data, with no members or supertype.
 */
package com.example.eqixuetang.model

class dapan_data
