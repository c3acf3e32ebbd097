/*
 * Exposes a share method to the web layer that passes a url option to the Android share chooser as
 * plain text.
 */
package com.oops.tempor;

import android.content.Intent;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SystemLinkShare")
public class SystemLinkSharePlugin extends Plugin {
  @PluginMethod
  public void share(PluginCall call) {
    String url = call.getString("url");
    // A missing or whitespace-only url is rejected, and no chooser opens.
    if (url == null || url.trim().isEmpty()) {
      call.reject("url is required");
      return;
    }

    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_TEXT, url);
    getActivity().startActivity(Intent.createChooser(send, null));
    call.resolve();
  }
}
