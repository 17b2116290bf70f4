package com.fendebex.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File

class Share {
    companion object {
        /**
         * Writes the bitmap as a PNG to the cache and offers it to other apps through a content
         * URI (the FileProvider declared in the manifest).
         */
        fun shareImage(bitmap: Bitmap, activity: Activity, title: String) {
            // The subdirectory has to be one the manifest's FileProvider paths cover, or
            // getUriForFile throws. mkdirs does nothing when it already exists.
            val dir = File(activity.cacheDir, "share").apply { mkdirs() }
            // The name is fixed, so each share overwrites the last image instead of piling up in
            // the cache.
            val file = File(dir, "sudoku.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(intent, title))
        }
    }
}
