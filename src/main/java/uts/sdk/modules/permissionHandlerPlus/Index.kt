/*
 * Translates between permission names, numeric ids and status codes, and exposes check and request
 * entry points built on them. checkPermission turns a name into an id, then passes the status code
 * that PermissionHandlerKt reports back as a status name. requestPermissions keeps only names that
 * have an id and fails early if none remain. Otherwise it turns the id-to-code result into a
 * name-to-status map for the success callback, or copies the error map into fail. The ByJs
 * functions wrap JavaScript callbacks and JSON arguments so they run through the same two paths.
 */
package uts.sdk.modules.permissionHandlerPlus

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.resolveUTSKeyIterator
import io.dcloud.uts.console

/**
 * Maps status codes 0 to 5 onto names, so 4 gives "permanentlyDenied"; any other value, including
 * negatives, gives "unkonwn".
 */
fun permissionStatusName(status: Int): String {
	when (status) {
		0 -> {
			// denied
			return "denied"
		}
		1 -> {
			// granted
			return "granted"
		}
		2 -> {// restricted
			return "restricted"
		}
		3 -> {// limited
			return "limited"
		}
		4 -> {// permanentlyDenied
			return "permanentlyDenied"
		}
		5 -> {// provisional
			return "provisional"
		}
		else -> {
			return "unkonwn"
		}
	}
}
/**
 * Matches the exact, case-sensitive name and returns an id from 0 to 39, so "Camera" gives 1 and
 * "camera" gives -1. Callers treat -1 as an unrecognised name, and each id here must match the one
 * in permissionNameById.
 */
fun permissionIdByName(name: String): Int {
	when (name) {
		"Calendar" -> {
			return 0
		}
		"Camera" -> {
			return 1
		}
		"Contacts" -> {
			return 2
		}
		"Location" -> {
			return 3
		}
		"LocationAlways" -> {
			return 4
		}
		"LocationWhenInUse" -> {
			return 5
		}
		"MediaLibrary" -> {
			return 6
		}
		"Microphone" -> {
			return 7
		}
		"Phone" -> {
			return 8
		}
		"Photos" -> {
			return 9
		}
		"PhotosAddOnly" -> {
			return 10
		}
		"Reminders" -> {
			return 11
		}
		"Sensors" -> {
			return 12
		}
		"Sms" -> {
			return 13
		}
		"Speech" -> {
			return 14
		}
		"Storage" -> {
			return 15
		}
		"IgnoreBatteryOptimizations" -> {
			return 16
		}
		"Notification" -> {
			return 17
		}
		"AccessMediaLocation" -> {
			return 18
		}
		"ActivityRecognition" -> {
			return 19
		}
		"Unknown" -> {
			return 20
		}
		"Bluetooth" -> {
			return 21
		}
		"ManageExternalStorage" -> {
			return 22
		}
		"SystemAlertWindow" -> {
			return 23
		}
		"RequestInstallPackages" -> {
			return 24
		}
		"AppTrackingTransparency" -> {
			return 25
		}
		"RriticalAlerts" -> {
			return 26
		}
		"AccessNotificationPolicy" -> {
			return 27
		}
		"BluetoothScan" -> {
			return 28
		}
		"BluetoothAdvertise" -> {
			return 29
		}
		"BluetoothConnect" -> {
			return 30
		}
		"NearbyWifiDevices" -> {
			return 31
		}
		"Videos" -> {
			return 32
		}
		"Audio" -> {
			return 33
		}
		"ScheduleExactAlarm" -> {
			return 34
		}
		"SensorsAlways" -> {
			return 35
		}
		"CalendarWriteOnly" -> {
			return 36
		}
		"CalendarFullAccess" -> {
			return 37
		}
		"Assistant" -> {
			return 38
		}
		"BackgroundRefresh" -> {
			return 39
		}
		else -> {
			return -1
		}
	}
}
/**
 * Out-of-range ids return "Unknown", the same name as id 20, so two different ids can map to one
 * name.
 */
fun permissionNameById(id: Int): String {
	when (id) {
		0 -> {
			return "Calendar"
		}
		1 -> {
			return "Camera"
		}
		2 -> {
			return "Contacts"
		}
		3 -> {
			return "Location"
		}
		4 -> {
			return "LocationAlways"
		}
		5 -> {
			return "LocationWhenInUse"
		}
		6 -> {
			return "MediaLibrary"
		}
		7 -> {
			return "Microphone"
		}
		8 -> {
			return "Phone"
		}
		9 -> {
			return "Photos"
		}
		10 -> {
			return "PhotosAddOnly"
		}
		11 -> {
			return "Reminders"
		}
		12 -> {
			return "Sensors"
		}
		13 -> {
			return "Sms"
		}
		14 -> {
			return "Speech"
		}
		15 -> {
			return "Storage"
		}
		16 -> {
			return "IgnoreBatteryOptimizations"
		}
		17 -> {
			return "Notification"
		}
		18 -> {
			return "AccessMediaLocation"
		}
		19 -> {
			return "ActivityRecognition"
		}
		20 -> {
			return "Unknown"
		}
		21 -> {
			return "Bluetooth"
		}
		22 -> {
			return "ManageExternalStorage"
		}
		23 -> {
			return "SystemAlertWindow"
		}
		24 -> {
			return "RequestInstallPackages"
		}
		25 -> {
			return "AppTrackingTransparency"
		}
		26 -> {
			return "RriticalAlerts"
		}
		27 -> {
			return "AccessNotificationPolicy"
		}
		28 -> {
			return "BluetoothScan"
		}
		29 -> {
			return "BluetoothAdvertise"
		}
		30 -> {
			return "BluetoothConnect"
		}
		31 -> {
			return "NearbyWifiDevices"
		}
		32 -> {
			return "Videos"
		}
		33 -> {
			return "Audio"
		}
		34 -> {
			return "ScheduleExactAlarm"
		}
		35 -> {
			return "SensorsAlways"
		}
		36 -> {
			return "CalendarWriteOnly"
		}
		37 -> {
			return "CalendarFullAccess"
		}
		38 -> {
			return "Assistant"
		}
		39 -> {
			return "BackgroundRefresh"
		}
		else -> {
			return "Unknown"
		}
	}
}
fun checkPermission(permission: String, complete: ((String) -> Unit)) {
	val permissionId = permissionIdByName(permission)
	// An unknown name sends this error text through the same callback that normally gets a status
	// name, so complete cannot tell the two apart by type.
	if (permissionId == -1) {
		complete("unkown permission")
		return
	}
	val permissionHandlerKt = PermissionHandlerKt()
	// The !! operators throw NullPointerException if no app context or activity is available,
	// before any callback runs.
	val context = UTSAndroid.getAppContext()!!
	val activity = UTSAndroid.getUniActivity()!!
	permissionHandlerKt.checkPermissionStatus(permissionId, context, activity) { status ->
		complete(permissionStatusName(status))
	}
}
fun requestPermissions(permission: PermissionObject) {
	val permissions = UTSArray<Int>()
	// Unknown names are skipped without notice, so ["Camera", "Foo"] requests only [1]. Duplicate
	// names stay as repeated ids.
	for (s in resolveUTSKeyIterator(permission.names)) {
		val permissionId = permissionIdByName(s)
		if (permissionId == -1) {
			continue
		}
		permissions.push(permissionId)
	}
	// Fail runs here only when every name is unknown or the list is empty. It gets code "-1" as a
	// string.
	if (permissions.size == 0) {
		val error = Map<String, String>()
		error.set("code", "-1")
		error.set("msg", "unkown permission")
		permission.fail.invoke(error)
		return
	}
	val permissionHandlerKt = PermissionHandlerKt()
	val context = UTSAndroid.getAppContext()!!
	val activity = UTSAndroid.getUniActivity()!!
	permissionHandlerKt.requestPermissions(permissions, context, activity) { success, error ->
		console.log(success, error)
		// A non-null error map means the request failed, and its entries are copied into a fresh
		// map for fail.
		if (error != null) {
			val error_params = Map<String, String>()
			error.forEach { key, value ->
				error_params.set(key, value)
			}
			permission.fail.invoke(error_params)
		} else {
			val success_params = Map<String, String>()
			
			// Success keys are permission ids and values are status codes, so {1: 1} becomes
			// {"Camera": "granted"}. A null success still calls success, with an empty map.
			success?.forEach { key, value ->
				
				success_params.set(permissionNameById(key), permissionStatusName(value))
			}
			
			permission.success.invoke(success_params)
		}
		
	}
}

fun checkPermissionByJs(permission: String, complete: UTSCallback) {
	// reuse the callback's cached function, creating it on first use
	if (complete.fnJS == null) {
		complete.fnJS = { result: String ->
			complete.invoke(result)
		}
	}
	// The cast assumes fnJS holds a one-String-argument function, which is what the block above
	// stores when it was null.
	checkPermission(permission, complete.fnJS as ((result: String) -> Unit))
}
/**
 * The JSON object's callbacks are wrapped as lambdas, so results and errors pass through
 * unchanged.
 */
fun requestPermissionsByJs(permission: PermissionObjectJSONObject) {
	requestPermissions(PermissionObject(permission.names, { result ->
		permission.success.invoke(result)
	}, { error ->
		permission.fail.invoke(error)
	}))
}
