/*
 * Carries the permission names to request and the success and failure callbacks.
 */
package uts.sdk.modules.permissionHandlerPlus

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

class PermissionObject(
	val names: UTSArray<String>,
	val success: (Map<String, String>) -> Unit,
	val fail: (Map<String, String>) -> Unit
)
