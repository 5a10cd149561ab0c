/*
 * Adapts permission checks and requests to XPermissionManager, building a new manager from the
 * given context and activity on each call. requestPermissions merges the manager's two callbacks
 * into one. It reports either a result with a null error, or a null result with a code and message
 * map.
 */
package uts.sdk.modules.permissionHandlerPlus

import android.app.Activity
import android.content.Context

import com.gavin.permission_handler_android.XPermissionManager

import io.dcloud.uts.UTSArray

class PermissionHandlerKt {
	fun checkPermissionStatus(
		permission: Int,
		context: Context,
		activity: Activity,
		completeCallback: ((Int) -> Unit)
	) {
		val permissionManager = XPermissionManager(context, activity)
		permissionManager.checkPermissionStatus(permission) { status ->
			completeCallback(status)
		}
	}
	
	
	fun requestPermissions(
		permissions: UTSArray<Int>,
		context: Context,
		activity: Activity,
		completeCallback: ((Map<Int, Int>?, Map<String, String>?) -> Unit)
	) {
		
		val permissionManager = XPermissionManager(context, activity)
		// The UTSArray is converted to a List before it is handed to the manager.
		permissionManager.requestPermissions(permissions.toList(), { result ->
			completeCallback(result, null)
		}, { code, msg ->
			completeCallback(null, mapOf("code" to code, "msg" to msg))
		})
	}
}
