// A small working replacement for the Android permission library that this module wraps (no
// registry serves it), written from the module's calls alone: it checks and requests real Android
// runtime permissions through the context and the activity.
@file:Suppress("DEPRECATION")

package com.gavin.permission_handler_android

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager

class XPermissionManager(private val context: Context, private val activity: Activity) {
	// The Android runtime permissions that stand for a module id: none where Android has none.
	// The host example reads it to play the user's answer.
	fun permissionsOf(id: Int): List<String> = when (id) {
		0, 37 -> listOf("READ_CALENDAR", "WRITE_CALENDAR")
		1 -> listOf("CAMERA")
		2 -> listOf("READ_CONTACTS", "WRITE_CONTACTS")
		3, 5 -> listOf("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION")
		4 -> listOf("ACCESS_BACKGROUND_LOCATION")
		7, 14 -> listOf("RECORD_AUDIO")
		8 -> listOf("READ_PHONE_STATE", "CALL_PHONE")
		9 -> listOf("READ_MEDIA_IMAGES")
		12 -> listOf("BODY_SENSORS")
		13 -> listOf("SEND_SMS", "RECEIVE_SMS", "READ_SMS")
		15 -> listOf("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE")
		17 -> listOf("POST_NOTIFICATIONS")
		18 -> listOf("ACCESS_MEDIA_LOCATION")
		19 -> listOf("ACTIVITY_RECOGNITION")
		28 -> listOf("BLUETOOTH_SCAN")
		29 -> listOf("BLUETOOTH_ADVERTISE")
		30 -> listOf("BLUETOOTH_CONNECT")
		31 -> listOf("NEARBY_WIFI_DEVICES")
		32 -> listOf("READ_MEDIA_VIDEO")
		33 -> listOf("READ_MEDIA_AUDIO")
		35 -> listOf("BODY_SENSORS_BACKGROUND")
		36 -> listOf("WRITE_CALENDAR")
		else -> listOf()
	}.map { "android.permission.$it" }

	private fun isGranted(permission: String) =
		context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

	// 1 granted, 0 denied: granted only when Android grants all of the id's permissions.
	private fun status(id: Int): Int {
		val permissions = permissionsOf(id)
		return if (permissions.isNotEmpty() && permissions.all(::isGranted)) 1 else 0
	}

	fun checkPermissionStatus(id: Int, callback: (Int) -> Unit) {
		callback(status(id))
	}

	// Asks the activity, in one request, for what is not yet granted; an empty answer means that the
	// system cancelled the request.
	fun requestPermissions(ids: List<Int>, success: (Map<Int, Int>) -> Unit, error: (String, String) -> Unit) {
		val asked = ids.flatMap(::permissionsOf).distinct().filterNot(::isGranted)
		if (asked.isEmpty()) {
			success(ids.associateWith(::status))
			return
		}
		val fragment = ResultFragment { grantResults ->
			when {
				grantResults.isEmpty() -> error("-2", "permission request cancelled")
				else -> success(ids.associateWith(::status))
			}
		}
		activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
		fragment.requestPermissions(asked.toTypedArray(), 1)
	}
}

// Receives the answer to the request, since the manager holds only the context and the activity.
class ResultFragment(private val answered: (IntArray) -> Unit) : Fragment() {
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		fragmentManager.beginTransaction().remove(this).commit()
		answered(grantResults)
	}
}
