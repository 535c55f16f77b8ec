// Stand-in for Anko's async helpers (org.jetbrains.anko), which no registry serves any more:
// run a block on a background thread and post its uiThread part back to the main looper.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Runs [task] off the main thread. An exception ends the block and is logged, it does not crash
 * the app.
 */
fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("anko-async", "background task failed", e)
        }
    }
}

/**
 * Posts [f] to the main looper; it runs only while the receiver lives (not collected, an activity
 * not destroyed, a fragment still added). Returns false when the receiver is already gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    mainHandler.post {
        val receiver = weakRef.get()
        if (receiver != null && isAlive(receiver)) f(receiver)
    }
    return true
}

private fun isAlive(receiver: Any): Boolean = when (receiver) {
    is Activity -> !receiver.isDestroyed
    is Fragment -> receiver.isAdded
    else -> true
}
