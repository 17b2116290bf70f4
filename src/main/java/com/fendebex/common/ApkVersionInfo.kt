/*
 * Reads this app's version name from the package manager, returning an empty string if lookup
 * throws.
 */
package com.fendebex.common

import android.content.Context

class ApkVersionInfo {
    companion object {
        fun versionName(context: Context): String? {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Throwable) {
                ""
            }
        }
    }
}
