/*
 * Groups static helpers that each wrap one platform call: building a job work item, shortcut
 * builder or inspection exception, casting to a back-invoked callback, reading a dialog's back
 * dispatcher, and setting a configuration's color mode. They share no state and need no call
 * order.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogApiModelOutline0 {
    @JvmStatic
    fun createJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun asOnBackInvokedCallback(backInvokedCallback: Any?): OnBackInvokedCallback? {
        // A null argument returns null, and a non-null value that is not an OnBackInvokedCallback
        // throws ClassCastException.
        return backInvokedCallback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    // Intentionally does nothing.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Writes into the caller's configuration in place, with no range check on colorMode here.
        configuration.colorMode = colorMode
    }
}
