/*
 * Opens web pages or store pages with ACTION_VIEW intents. openLink and openMoreApps each pick a
 * primary URL and, for store pages, an https fallback. The private view method tries the primary
 * URL and retries once with the fallback when no activity can handle it.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object ActivityNavigator {
    private const val DEVELOPER = "Selnelor"

    // a web link opens in the browser; anything else is a package name, opened in the store
    fun openLink(activity: Activity, link: String?) {
        if (link == null || link.isEmpty()) {
            return
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            view(activity, link, null)
        } else {
            view(activity, "market://details?id=" + link, "https://play.google.com/store/apps/details?id=" + link)
        }
    }

    // the developer's page in the store
    fun openMoreApps(activity: Activity) {
        view(activity, "market://search?q=pub:" + DEVELOPER, "https://play.google.com/store/apps/developer?id=" + DEVELOPER)
    }

    private fun view(activity: Activity, url: String, fallback: String?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // The retry passes a null fallback, so recursion stops after one attempt. If neither
            // URL resolves, the exception is swallowed and nothing opens.
            if (fallback != null) {
                view(activity, fallback, null)
            }
        }
    }
}
