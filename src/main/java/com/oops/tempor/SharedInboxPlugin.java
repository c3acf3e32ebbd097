/*
 * Exposes the shared inbox to the web layer as the SharedInbox plugin. peek reports whether a
 * fresh share is waiting and of which kind, without removing it. consume returns the full record
 * and then deletes the file.
 */
package com.oops.tempor;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

@CapacitorPlugin(name = "SharedInbox")
public class SharedInboxPlugin extends Plugin {
  @Override
  public void load() {
    SharedInboxStore.purgeIfStale(getContext());
  }

  @PluginMethod
  public void peek(PluginCall call) {
    SharedInboxStore.purgeIfStale(getContext());
    JSONObject inbox = SharedInboxStore.readFresh(getContext());

    JSObject out = new JSObject();
    if (inbox != null) {
      // Only kind and ts are returned here; an empty object means nothing fresh is stored.
      out.put("kind", inbox.optString("kind", "text"));
      out.put("ts", inbox.optLong("ts"));
    }
    call.resolve(out);
  }

  @PluginMethod
  public void consume(PluginCall call) {
    JSONObject inbox = SharedInboxStore.readFresh(getContext());
    // The file is deleted even when the record was stale or unreadable, so a later peek finds
    // nothing.
    SharedInboxStore.delete(getContext());

    JSObject out = new JSObject();
    if (inbox != null) {
      out.put("kind", inbox.optString("kind", "text"));
      out.put("ts", inbox.optLong("ts"));
      if (inbox.has("text")) out.put("text", inbox.optString("text"));
      if (inbox.has("payload")) out.put("payload", inbox.optString("payload"));
    }
    call.resolve(out);
  }
}
