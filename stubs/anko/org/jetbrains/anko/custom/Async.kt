// Stand-in for Anko's org.jetbrains.anko.custom.async, the same helper under its other import.
package org.jetbrains.anko.custom

import org.jetbrains.anko.AnkoAsyncContext
import java.util.concurrent.Future
import org.jetbrains.anko.async as ankoAsync

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = ankoAsync(task)
