// Stand-in for the app framework's runtime that loads this module (no registry serves it):
// only the members that the module calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

class Map<K, V> : LinkedHashMap<K, V>()

class UTSArray<T> : ArrayList<T>() {
	fun push(item: T) {
		add(item)
	}
}

abstract class UTSCallback {
	var fnJS: Any? = null
	abstract fun invoke(vararg args: Any?)
}

open class UTSJSONObject

// Walks an array's items themselves.
fun <T> resolveUTSKeyIterator(items: Iterable<T>): Iterable<T> = items

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))
}

// The host sets the activity that it runs the module in.
object UTSAndroid {
	var activity: Activity? = null
	fun getUniActivity(): Activity? = activity
	fun getAppContext(): Context? = activity?.applicationContext
}
