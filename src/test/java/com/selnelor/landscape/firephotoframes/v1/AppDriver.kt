package com.selnelor.landscape.firephotoframes.v1

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.example.hosts.ContentServer
import com.example.hosts.MediaStoreProvider
import com.nostra13.universalimageloader.core.ImageLoader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Drives the app as a user would under Robolectric: starts the content server and the media store stand-in,
 * starts an activity, clicks views by id name, follows the activities that clicks start (answering the
 * gallery, camera and crop requests with a given image), lets the background work finish, prints screens.
 * Used by the start command (LaunchApp) and the tests.
 */
class AppDriver(private val image: File? = null, dataDir: File = File("stubs/server-data"), val log: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val server: ContentServer = ContentServer.start(dataDir)
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent?>>()
    private var seenDialog: Dialog? = null
    /** The intents for other apps (store, browser, share) the app has started, newest last. */
    val outside = ArrayList<Intent>()

    init {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val permissions = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions)
    }

    val activity: Activity get() = stack.last().first.get()

    /** True once the last activity has finished. */
    val closed: Boolean get() = stack.isEmpty()

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller to null)
        settle()
        return controller.get()
    }

    fun launch(): Activity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
    }

    /** Creates the current activity anew from its saved state, as the system does after it ended the app's process. */
    fun recreate() {
        val (old, startIntent) = stack.removeAt(stack.size - 1)
        val state = Bundle()
        old.pause().saveInstanceState(state).stop().destroy()
        @Suppress("UNCHECKED_CAST")
        stack.add(Robolectric.buildActivity(old.get().javaClass as Class<Activity>, old.get().intent).setup(state) to startIntent)
        settle()
    }

    /** Runs the main looper (and its delayed messages) while background threads finish, then follows started activities. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        var idled = 0L // the looper's time runs on at least millis too, so slow work still gets its delayed messages
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            idled += 100
            Thread.sleep(20)
            if (follow()) return settle(millis)
        } while (System.currentTimeMillis() < end || idled < millis)
    }

    /** Checks again, letting the app run, for up to 10 s: the servers answer on other threads. */
    fun <T> eventually(check: () -> T): T {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            try {
                return check()
            } catch (e: Throwable) {
                if (System.currentTimeMillis() > end) throw e
                settle(200)
            }
        }
    }

    /** The last intent sent to another app (store, browser, share), as "action data". */
    fun lastOutside() = outside.last().let { it.action + " " + it.data }

    /** Starts the activity the current one asked for, answers picks, camera and crop, and returns from finished ones. */
    private fun follow(): Boolean {
        if (stack.isEmpty()) return false
        val current = activity
        val shadow = shadowOf(current)
        val next = shadow.nextStartedActivity
        if (next != null) {
            val forResult = shadow.peekNextStartedActivityForResult()?.takeIf { it.intent.filterEquals(next) }
            if (forResult != null) shadow.nextStartedActivityForResult
            if (next.component == null) {
                outside.add(next)
                if (log && forResult != null) println("-- intent " + next.action + " " + (next.data ?: ""))
            }
            when {
                forResult == null && next.component == null ->
                    if (log) println("-- intent " + next.action + " " + (next.data ?: "") + " " + (next.getStringExtra(Intent.EXTRA_TEXT) ?: ""))
                next.action == Intent.ACTION_PICK || next.action == Intent.ACTION_GET_CONTENT ->
                    shadow.receiveResult(next, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image!!)))
                next.action == MediaStore.ACTION_IMAGE_CAPTURE -> {
                    val out = next.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                    if (out != null) image!!.copyTo(File(out.path!!), true)
                    shadow.receiveResult(next, Activity.RESULT_OK, Intent())
                }
                next.component == null -> shadow.receiveResult(next, Activity.RESULT_CANCELED, null)
                else -> push(next, forResult != null)
            }
            return true
        }
        if (current.isFinishing) {
            val (controller, startIntent) = stack.removeAt(stack.size - 1)
            val resultCode = shadow.resultCode
            val result = shadow.resultIntent
            controller.pause().stop().destroy()
            if (stack.isEmpty()) return false
            if (startIntent != null) shadowOf(activity).receiveResult(startIntent, resultCode, result)
            stack.last().first.restart().resume()
            return true
        }
        return false
    }

    private fun push(intent: Intent, forResult: Boolean) {
        if (log) println("-- started " + intent.component?.className + " " + (intent.extras?.keySet() ?: ""))
        val previous = stack.last().first
        if (previous.get().isFinishing) {
            stack.removeAt(stack.size - 1)
            previous.pause().stop().destroy()
        } else previous.pause().stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller to (if (forResult) intent else null))
        if (cls.simpleName == "CropImageActivity") {
            settle(300)
            click("text:Crop")
        }
    }

    /** Clicks a target: an id name (id#n for the n-th view with that id), row:listId#n (n-th item of a list), text:Label, item:n (list dialog item),
     *  menu:toolbarId#n/itemId (a toolbar menu item), back. */
    fun click(target: String) {
        if (log) println("-- click $target")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        when {
            target == "back" -> activity.onBackPressed()
            target.startsWith("item:") -> (dialog as AlertDialog).listView.performItemClick(null, target.substring(5).toInt(), 0)
            target.startsWith("long:") -> touch(find(target.substring(5)), true)
            // menu:toolbarId#n/itemId: an item of a toolbar's menu, as its overflow popup would pick it
            target.startsWith("menu:") -> (find(target.substring(5).substringBefore('/')) as android.widget.Toolbar).menu
                .performIdentifierAction(app.resources.getIdentifier(target.substringAfter('/'), "id", app.packageName), 0)
            else -> {
                val view = find(target)
                if (view.hasOnClickListeners() || view is Button) view.performClick() else touch(view, false)
            }
        }
        settle()
    }


    private fun roots(): List<View> {
        val roots = ArrayList<View>()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { roots.add(it) }
        roots.add(activity.window.decorView)
        return roots
    }

    fun find(target: String): View {
        // row:listId#n: the n-th item (child) of a list, for items whose own ids the app changes
        if (target.startsWith("row:")) return (find(target.substring(4).substringBefore('#')) as ViewGroup).getChildAt(target.substringAfter('#', "0").toInt())
        val found = ArrayList<View>()
        for (root in roots()) {
            if (target.startsWith("text:")) collect(root, found) { it is TextView && it.text.toString() == target.substring(5) }
            else {
                val name = target.substringBefore('#')
                var id = app.resources.getIdentifier(name, "id", app.packageName)
                if (id == 0) id = app.resources.getIdentifier(name, "id", "android")
                collect(root, found) { id != 0 && it.id == id }
            }
            if (found.isNotEmpty()) break
        }
        val index = target.substringAfter('#', "0").toIntOrNull() ?: 0
        return found.getOrNull(index) ?: error("no view '$target' on screen of " + activity.javaClass.simpleName)
    }

    private fun collect(v: View, out: MutableList<View>, test: (View) -> Boolean) {
        if (v.visibility != View.VISIBLE) return
        if (test(v)) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out, test)
    }

    private fun touch(view: View, long: Boolean) {
        layout()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = view.rootView
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (long) 1000 else 50))
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    private val width get() = app.resources.displayMetrics.widthPixels
    private val height get() = app.resources.displayMetrics.heightPixels

    private fun layout() {
        for (root in roots()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, width, height)
        }
    }

    /** The screen as text: the view tree with ids and texts, the dialog on top, the latest toast. */
    fun screen(): String {
        if (closed) return "=== the app has closed\n"
        val out = StringBuilder("=== screen of " + activity.javaClass.simpleName + "\n")
        dump(activity.window.decorView.findViewById(android.R.id.content), 0, out)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            out.append("=== dialog\n")
            dump(dialog.window!!.decorView, 0, out)
        }
        ShadowToast.getTextOfLatestToast()?.let { out.append("=== toast \"$it\"\n") }
        return out.toString()
    }

    private fun dump(v: View, depth: Int, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) try { "@id/" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val what = when (v) {
            is Button -> "[" + v.text + "]"
            is TextView -> "\"" + v.text + "\""
            is ImageView -> "<image " + (v.drawable?.let { it.intrinsicWidth.toString() + "x" + it.intrinsicHeight } ?: "none") + ">"
            else -> ""
        }
        out.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(' ').append(id).append(' ').append(what).append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, out)
    }

    fun screenshot(file: File) {
        layout()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.draw(Canvas(bmp))
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun close() {
        server.stop()
        ImageLoader.getInstance().destroy()
    }
}
