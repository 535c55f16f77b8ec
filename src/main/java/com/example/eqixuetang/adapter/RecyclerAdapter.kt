/*
 * Declares an empty class, RecyclerAdapter, with no members or supertype.
 */
package com.example.eqixuetang.adapter

class RecyclerAdapter
