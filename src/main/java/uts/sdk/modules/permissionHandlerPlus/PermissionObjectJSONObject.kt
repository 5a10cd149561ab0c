/*
 * Holds permission names and JavaScript callbacks. Reading a lateinit field before it is assigned
 * throws.
 */
package uts.sdk.modules.permissionHandlerPlus

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PermissionObjectJSONObject: UTSJSONObject() {
	lateinit var success: UTSCallback
	lateinit var fail: UTSCallback
	lateinit  var names: UTSArray<String>
}
