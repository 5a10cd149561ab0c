/*
 * Acts as the app host around the module under Robolectric, and the tests reuse its helpers.
 * host() builds an activity and stores it in UTSAndroid.activity, where the module looks for it,
 * so it must run before any check or request. request() fills a PermissionObjectJSONObject with
 * the names and callbacks and starts the request. answer() can only act once a request has started
 * an activity for result, so it always comes after request(). run() checks every name, requests
 * them all, plays the answer and then checks again, printing the statuses before and after.
 */
package uts.sdk.modules.permissionHandlerPlus

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.gavin.permission_handler_android.XPermissionManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start example: it does the app host's part and asserts nothing.
// mvn -q test -Dtest=HostExample -Dnames=Camera,Microphone,Foo -Dgrant=Camera
@RunWith(RobolectricTestRunner::class)
class HostExample {
	@Test
	fun run() {
		val activity = host()
		val names = System.getProperty("names", "Camera").split(",")
		// Kept as a lambda so that the same checks run both before and after the answer.
		val check = { names.forEach { name -> checkPermissionByJs(name, callback { println("check $name: ${it[0]}") }) } }
		check()
		request(names, callback { println("request success: ${it[0]}") }, callback { println("request fail: ${it[0]}") })
		answer(activity, System.getProperty("grant", "").split(","))
		check()
	}

	companion object {
		// Builds the activity that the module runs in and hands it to the runtime.
		fun host(): Activity {
			val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
			UTSAndroid.activity = activity
			return activity
		}

		fun callback(body: (Array<out Any?>) -> Unit) = object : UTSCallback() {
			override fun invoke(vararg args: Any?) = body(args)
		}

		// Hands the names and the callbacks to the request job, as the host does for JavaScript.
		fun request(names: List<String>, success: UTSCallback, fail: UTSCallback) {
			val permission = PermissionObjectJSONObject()
			permission.names = UTSArray<String>().apply { addAll(names) }
			permission.success = success
			permission.fail = fail
			requestPermissionsByJs(permission)
		}

		// Plays the user's answer to the waiting request: the given module names are granted, the rest refused.
		fun answer(activity: Activity, grant: List<String>) {
			// Returns without doing anything when no request is pending. This happens when every
			// asked permission was already granted, or when the request failed before asking, as
			// the test shows for "Foo".
			val request = shadowOf(activity).nextStartedActivityForResult ?: return
			val asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
			val manager = XPermissionManager(activity, activity)
			// Maps each granted module name to its Android permissions and keeps only the ones
			// actually asked. For example, granting Camera while CAMERA and RECORD_AUDIO were
			// asked gives just CAMERA.
			val granted = grant.flatMap { manager.permissionsOf(permissionIdByName(it)) }.intersect(asked.toSet())
			// Grants in the shadow application before the result arrives, because the stub's
			// success path rereads each status through checkSelfPermission rather than from the
			// result array.
			shadowOf(activity.application).grantPermissions(*granted.toTypedArray())
			// Gives one result per asked permission, in the same order as the names sent back with
			// it.
			val results = asked.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray()))
		}
	}
}
