/*
 * Shows a web page inside a fragment, under a toolbar whose back arrow hands control to the
 * activity's back handling. The title and URL come from the constructor, are written to the
 * instance state and read back in onCreate. onViewCreated then sets the toolbar title and
 * configures and loads the WebView. A WebViewClient shows the base fragment's loading indicator
 * when a page starts and hides it when the page finishes.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment

/**
 * Both properties are var so that onCreate can overwrite them from saved state; each defaults to
 * an empty string.
 */
class WebViewFragment(var title: String = "", var url: String = "") : BaseFragment(),
    View.OnClickListener {

    // The system recreates this screen with no arguments; the saved state gives back its title
    // and page.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            title = it.getString("title", "")
            url = it.getString("url", "")
        }
    }

    /**
     * Writes the same keys that onCreate reads, so the key names must match in both places.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
        outState.putString("url", url)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers call requireView(), which throws until the view exists, so they must run
        // here and not earlier.
        setToolbar()
        initView()
    }


    private fun setToolbar() {

        // Hides imgLeftIcon and shows imgLeftIconBack in its place, with this fragment as its
        // click listener.
        requireView().findViewById<ImageView>(R.id.imgLeftIcon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setImageResource(R.drawable.ic_back_arrow)
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text = title

    }

    private fun initView() {

        // Clearing history, form data and cache, disk files included because of the true flag,
        // keeps each opening free of data left by earlier pages.
        requireView().findViewById<WebView>(R.id.webView).clearHistory()
        requireView().findViewById<WebView>(R.id.webView).clearFormData()
        requireView().findViewById<WebView>(R.id.webView).clearCache(true)
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url + "")
        // Show the loading indicator while a page is being loaded
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideLoading()
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
            }


        }

    }

    /**
     * Only the back icon registers this listener here, so the when has a single branch and any
     * other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgLeftIconBack ->
                baseActivity!!.onBackPressed()
        }
    }

}
