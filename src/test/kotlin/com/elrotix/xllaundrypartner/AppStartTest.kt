/*
 * Robolectric start-up tests on the shared AppTest harness. A signed-out launch must land on
 * SignInFragment with its labels loaded, and prints the visible texts and writes a PNG of the
 * screen. A stored login must land on HomeFragment with the drawer header filled from the backend.
 */
package com.elrotix.xllaundrypartner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.FileOutputStream

class AppStartTest : AppTest() {

    /** The README's start command: prints the texts on the first screen and writes a screenshot. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signedOutStartShowsSignIn() {
        val activity = launch(signedIn = false)
        val signIn = activity.waitForScreen<SignInFragment>()
        // Labels arrive from the network after the screen appears, so the welcome text is checked
        // only once a known label key is non-empty.
        waitFor("labels") { activity.label("SH_LIVE_JOBS").isNotEmpty() }
        assertEquals("Welcome Back", signIn.requireView().text(R.id.tvWelComeLBL))

        val root = activity.window.decorView
        // Measuring and laying out the decor view at a fixed 720 by 1280 makes it match the bitmap
        // size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            // An empty field prints its hint in brackets, so an empty field hinted Email prints
            // [Email]. Hidden views, and everything inside them, print nothing.
            view is TextView -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
            else -> emptyList()
        }
        println("Screen texts: " + texts(root))
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    @Test
    fun storedLoginOpensLiveJobs() {
        val activity = launch()
        activity.waitForScreen<HomeFragment>()
        waitFor("drawer header") { activity.findViewById<android.widget.TextView>(R.id.tvUserName).text.toString() == "Bright Wash Shop" }
        assertEquals("partner@xllaundry.test", activity.findViewById<android.widget.TextView>(R.id.tvUserEmailId).text.toString())
    }
}
