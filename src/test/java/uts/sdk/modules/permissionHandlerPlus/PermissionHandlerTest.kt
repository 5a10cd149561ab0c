/*
 * Tests the module's name, id and status tables, the status check against Android's permission
 * state, and the request flow through HostExample's helpers. Each Android test calls host() first,
 * so the module has an activity to use.
 */
package uts.sdk.modules.permissionHandlerPlus

import android.Manifest
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.permissionHandlerPlus.HostExample.Companion.answer
import uts.sdk.modules.permissionHandlerPlus.HostExample.Companion.callback
import uts.sdk.modules.permissionHandlerPlus.HostExample.Companion.host

@RunWith(RobolectricTestRunner::class)
class PermissionHandlerTest {
	@Test
	fun translatesNamesIdsAndStatuses() {
		// Ids 0 to 39 must survive a round trip from id to name and back; 40 is the first id
		// outside the table.
		for (id in 0..39) {
			assertEquals(id, permissionIdByName(permissionNameById(id)))
		}
		// Name lookup is case-sensitive, so "camera" does not match "Camera".
		assertEquals(-1, permissionIdByName("camera"))
		assertEquals("Unknown", permissionNameById(40))
		assertEquals(listOf("denied", "granted", "restricted", "limited", "permanentlyDenied", "provisional"), (0..5).map(::permissionStatusName))
		assertEquals("unkonwn", permissionStatusName(6))
	}

	@Test
	fun checkReadsAndroidPermissionState() {
		// Only CAMERA is granted here. Camera therefore reads as granted, Microphone as denied,
		// and Foo as unknown.
		shadowOf(host().application).grantPermissions(Manifest.permission.CAMERA)
		val statuses = mutableListOf<Any?>()
		for (name in listOf("Camera", "Microphone", "Foo")) {
			checkPermissionByJs(name, callback { statuses.add(it[0]) })
		}
		assertEquals(listOf("granted", "denied", "unkown permission"), statuses)
	}

	// What the request's callbacks receive, as they come.
	private fun request(vararg names: String): List<Any?> {
		val received = mutableListOf<Any?>()
		// Whatever completes at once is already in the list on return; answers that come later are
		// added when answer() delivers them.
		HostExample.request(names.toList(), callback { received.add("success" to it[0]) }, callback { received.add("fail" to it[0]) })
		return received
	}

	@Test
	fun requestReportsTheAnswerOrTheFailure() {
		val activity = host()
		val answered = request("Camera", "Foo", "Microphone")
		answer(activity, listOf("Camera"))
		// Foo is left out of the success map, and Microphone is denied because only Camera was
		// granted.
		assertEquals(listOf("success" to mapOf("Camera" to "granted", "Microphone" to "denied")), answered)

		// A request made only of unknown names fails at once with code -1 and starts no activity,
		// hence the null check.
		assertEquals(listOf("fail" to mapOf("code" to "-1", "msg" to "unkown permission")), request("Foo"))
		assertNull(shadowOf(activity).nextStartedActivityForResult)

		val cancelled = request("Microphone")
		// Android gives empty grant results when the result data is null, and ResultFragment's
		// callback turns that into the -2 cancellation.
		shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
		assertEquals(listOf("fail" to mapOf("code" to "-2", "msg" to "permission request cancelled")), cancelled)
	}
}
