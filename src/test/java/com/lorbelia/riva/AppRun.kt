package com.lorbelia.riva

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.lorbelia.riva.Util.Global
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in: starts the server once, points the
 * app's setting at it, and follows the screens the app starts.
 */
object AppRun {
    val backend: BackendServer by lazy {
        BackendServer("stubs/backend/seed.json", 0).also { System.setProperty(Global.BACKEND_PROPERTY, it.url()) }
    }

    /** Runs the steps with the app's backend setting pointing at a port where nothing answers. */
    fun withBackendDown(steps: () -> Unit) {
        val url = System.getProperty(Global.BACKEND_PROPERTY)
        System.setProperty(Global.BACKEND_PROPERTY, "http://127.0.0.1:1/")
        try {
            steps()
        } finally {
            System.setProperty(Global.BACKEND_PROPERTY, url)
        }
    }

    /** Idles the main looper until the condition holds, letting network answers arrive. */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets the main clock run on, for the screens' timed steps. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for a message bar with the text; the clock runs on meanwhile, as one shows only once the one before it has gone. */
    fun waitForMessage(activity: Activity, text: String) = waitFor { advance(50); texts(activity.window.decorView).contains(text) }

    /** The activity that the given one started last, created and resumed. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val started: Intent = shadowOf(from).nextStartedActivity ?: error("no activity started from ${from.javaClass.simpleName}")
        check(started.component?.className == type.name) { "started ${started.component?.className}, not ${type.name}" }
        return open(Robolectric.buildActivity(type, started))
    }

    /** The screens started so far in this test's app. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /**
     * Closes the screens an earlier test left open, so that none of them answers this test's events
     * (a bag screen stays subscribed to EventBus until it pauses).
     */
    fun closeEarlierScreens() {
        val app = RuntimeEnvironment.getApplication()
        screens.removeAll { old -> (old.get().application !== app).also { if (it) runCatching { old.pause().stop().destroy() } } }
    }

    private fun <T : Activity> open(screen: ActivityController<T>): T {
        closeEarlierScreens()
        screens.add(screen)
        return screen.setup().get()
    }

    /** The visible texts under a view, in order. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }

    /** Clicks the first shown view with the id. */
    fun click(activity: Activity, id: Int) {
        shown(activity.window.decorView, id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun shown(view: View, id: Int): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view.id == id) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), id)?.let { return it }
        return null
    }

    /** Waits until a shown list with the id has rows, laid out so its rows can be clicked. */
    fun waitForList(activity: Activity, id: Int): RecyclerView {
        var list: RecyclerView? = null
        waitFor {
            list = shown(activity.window.decorView, id) as RecyclerView?
            (list?.adapter?.itemCount ?: 0) > 0
        }
        layOut(list!!)
        return list!!
    }

    /** Lays a view out on a full screen, which the host's own windows don't give it. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** Hands the result a screen set back to the one that started it. */
    fun returnResult(from: Activity, to: Activity) {
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        waitFor { true }
    }

    /** In the open option sheet, picks the size at the index and adds it to the bag. */
    fun addSizeFromSheet(index: Int) {
        val config = ShadowDialog.getLatestDialog()
        waitFor { config.findViewById<LinearLayout>(R.id.linCustomOpt).childCount > 0 }
        val sizes = (config.findViewById<LinearLayout>(R.id.linCustomOpt).getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup
        (sizes.getChildAt(index) as ViewGroup).getChildAt(0).performClick()
        val add = config.findViewById<View>(R.id.txtAddBag)
        waitFor { add.visibility == View.VISIBLE && add.isEnabled }
        add.performClick()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        backend
        return open(Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)))
    }
}

/** The state a returning customer's run starts from: store chosen, and signed in when asked. */
fun AppRun.returning(signedIn: Boolean = false) {
    closeEarlierScreens()
    // A bag screen of an earlier run may still be writing its rows to the local tables.
    java.util.concurrent.FutureTask { }.also { android.os.AsyncTask.SERIAL_EXECUTOR.execute(it) }.get(10, java.util.concurrent.TimeUnit.SECONDS)
    backend.reset()
    val app = RuntimeEnvironment.getApplication()
    val prefs = com.lorbelia.riva.Util.SharedPreferencesManager
    prefs.writeString(app, "first_time", "no")
    prefs.writeString(app, "en", "kuwait_en")
    prefs.writeString(app, "ar", "kuwait_ar")
    prefs.writeString(app, "KUWAIT", "Kuwait")
    prefs.writeString(app, "currency", "KWD")
    com.lorbelia.riva.Util.Helper(app).apply { deleteAll("shoppingcart"); deleteAll("wishlist") }
    if (signedIn) {
        for ((key, value) in listOf("user_id" to "1", "first_name" to "Sara", "last_name" to "Ali", "email_id" to "sara@example.com",
                "password" to "secret12", "phone" to "55555555")) prefs.writeString(app, key, value)
        prefs.writeBoolean(app, "is_user_login", true)
    }
}
