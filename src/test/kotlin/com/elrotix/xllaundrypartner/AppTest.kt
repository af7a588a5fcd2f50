package com.elrotix.xllaundrypartner

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment

import com.elrotix.acargo_customer.repository.prefrence.SharedPreference
import com.elrotix.xllaundrypartner.base.MessageDialog
import com.elrotix.xllaundrypartner.stubs.Backend
import com.elrotix.xllaundrypartner.view.activity.HomeActivity

import io.reactivex.Scheduler
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Starts the backend replacement for each test, points the app at it, and drives HomeActivity
 * from the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    lateinit var backend: Backend
    private val controllers = ArrayList<ActivityController<HomeActivity>>()

    @Before
    fun startBackend() {
        backend = Backend()
        System.setProperty("api.base.url", backend.start())
    }

    @After
    fun stopAll() {
        controllers.forEach { it.pause().stop().destroy() }
        backend.stop()
        stopKoin()
        RxJavaPlugins.reset()
    }

    val pref: SharedPreference get() = SharedPreference(RuntimeEnvironment.getApplication())

    /** Starts HomeActivity as the launcher does, signed in as the seeded partner when asked. */
    fun launch(signedIn: Boolean = true, userId: String = "1", configure: (android.content.Intent) -> Unit = {}): HomeActivity {
        if (signedIn) {
            pref.setUser_id(userId)
            pref.setLogin("true")
        }
        val intent = HomeActivity.newIntent(RuntimeEnvironment.getApplication())
        configure(intent)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Recreates the last launched activity, as a rotation does. */
    fun recreate(): HomeActivity {
        controllers.last().recreate()
        idle()
        return controllers.last().get()
    }

    private val held = ArrayList<Runnable>()

    /** While on, each request waits until release() runs it, so its answer can come late or out of order. */
    fun holdRequests(hold: Boolean = true) =
        RxJavaPlugins.setIoSchedulerHandler(if (hold) Function<Scheduler, Scheduler> { Schedulers.from { task -> held.add(task) } } else null)

    /** Runs the held requests, oldest first unless an order is given, and delivers their answers. */
    fun release(vararg order: Int) {
        val now = held.toList()
        held.clear()
        (if (order.isEmpty()) now.indices.toList() else order.toList()).forEach { now[it].run() }
        idle()
    }

    /** What the request callbacks logged as failed, such as an answer that reached a screen that had gone. */
    fun requestErrors(): List<String> = ShadowLog.getLogsForTag("Throwable").map { it.msg }

    /** Runs the main looper until the condition holds; network answers arrive there. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    fun idle() = waitFor { true }

    /** The fragment shown in the main container. */
    fun HomeActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_content)

    inline fun <reified T : Fragment> HomeActivity.waitForScreen(): T {
        waitFor(T::class.java.simpleName) { screen() is T && screen()!!.view != null }
        idle()
        return screen() as T
    }

    /** The texts of the message dialogs on screen, oldest first. */
    fun HomeActivity.messages(): List<String> = supportFragmentManager.fragments.filterIsInstance<MessageDialog>()
        .filter { it.isAdded }.mapNotNull { it.view?.findViewById<TextView>(R.id.tvMsgInfo)?.text?.toString() }

    fun HomeActivity.waitForMessage(text: String) = waitFor("message '$text', saw ${messages()}") { text in messages() }

    fun HomeActivity.label(key: String) = repo.pref.getLabel(key)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The row view at a position, after laying the list out. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 720, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun HomeActivity.waitForLabels() = waitFor("labels") { label("SH_LIVE_JOBS").isNotEmpty() }
}
