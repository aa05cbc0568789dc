// Replacement for Anko's doAsync / uiThread: doAsync runs the block on a background thread pool,
// uiThread posts its block to the main Looper (skipped once the receiver is garbage-collected).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
    Thread(r, "anko-async").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    })
}

/** Posts f to the main thread; false when the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    mainHandler.post { f(ref) }
    return true
}
