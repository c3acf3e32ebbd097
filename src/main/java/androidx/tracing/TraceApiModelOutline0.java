/*
 * Static helpers that build an accessibility TouchDelegateInfo or a WebView TracingConfig builder,
 * or set the content MIME types an EditorInfo accepts, each passing straight through to the
 * platform API.
 */
package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.TracingConfig;

import java.util.Map;

public final class TraceApiModelOutline0 {
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // The array reference is stored as is, so later changes to the caller's array show through
        // this EditorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
