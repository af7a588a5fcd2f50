/*
 * A dialog fragment whose three texts come from the stored labels, falling back to built-in
 * English when a key is empty. Its two choices launch the camera or a content picker for a result.
 * onActivityResult then writes the image to a timestamped cache file and closes the dialog.
 */
package com.elrotix.xllaundrypartner.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.RepoModel

import org.koin.core.context.GlobalContext

import java.io.File
import java.io.FileOutputStream

/**
 * Offers take photo, choose photo and cancel. The picked image is copied to a file in the cache
 * and its path handed to the listener; the picker stays open until the result has come back.
 * A picker the system recreates takes the app's RepoModel.
 */
class ImagePicker(var repo: RepoModel = GlobalContext.get().koin.get()) : DialogFragment() {

    private var listener: onUpdate? = null

    interface onUpdate {
        fun set(path: String)
    }

    fun setListener(listener: onUpdate) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_image_picker, container, false)
        view.findViewById<TextView>(R.id.tvTakePhoto).text =
            repo.pref.getLabel("LBL_EDITPROFILE_TAKE_PHOTO").ifEmpty { "Take Photo" }
        view.findViewById<TextView>(R.id.tvChoosePhoto).text =
            repo.pref.getLabel("LBL_EDITPROFILE_CHOOSE_PHOTO").ifEmpty { "Choose Photo" }
        view.findViewById<TextView>(R.id.tvCancel).text =
            repo.pref.getLabel("BTN_EDITPROFILE_CANCEL").ifEmpty { "Cancel" }
        view.findViewById<View>(R.id.tvTakePhoto).setOnClickListener {
            // The capture intent carries no output URI, so the result only holds the small bitmap
            // in the "data" extra that onActivityResult compresses.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.CAMERA_REQUEST)
        }
        view.findViewById<View>(R.id.tvChoosePhoto).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Constants.STORAGE_REQUEST)
        }
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result skips both the copy and the listener call, but still reaches
        // dismiss() below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The millisecond timestamp gives each pick its own profile_<millis>.jpg name, so a
            // later pick does not overwrite a path a listener still holds.
            val file = File(requireContext().cacheDir, "profile_${System.currentTimeMillis()}.jpg")
            if (requestCode == Constants.CAMERA_REQUEST) {
                val bitmap = data.extras?.get("data") as Bitmap
                // The image is written as JPEG at quality 90, and use closes the stream even if
                // compress throws.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } else {
                // Any request code other than CAMERA_REQUEST is treated as a gallery pick: the
                // content URI is copied byte for byte into the file, and use closes both streams.
                requireContext().contentResolver.openInputStream(data.data!!)!!.use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
            }
            // The listener gets the path before dismiss runs.
            listener?.set(file.absolutePath)
        }
        dismiss()
    }
}
