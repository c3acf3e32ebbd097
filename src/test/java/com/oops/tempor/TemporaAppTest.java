/*
 * Robolectric tests drive the app the way a device would. They launch ShareReceiverActivity with
 * SEND intents and check both the stored inbox entry and the activity it starts. They also post
 * plugin calls into the WebView's androidBridge interface and read each answer back from the
 * JavaScript the bridge evaluates. One MainActivity is kept in main for all bridge calls within a
 * test, and callbackId keeps rising so each answer can be matched to its call.
 */
package com.oops.tempor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemporaAppTest {
  /**
   * A URL-safe, unpadded, unwrapped Base64 JSON object with v, messageId, nonce and ct fields,
   * which the detector is expected to classify as DECRYPT.
   */
  private static final String PAYLOAD = Base64.encodeToString(
      "{\"v\":1,\"messageId\":\"m1\",\"nonce\":\"n1\",\"ct\":\"c1\"}".getBytes(StandardCharsets.UTF_8),
      Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

  private MainActivity main;
  /**
   * Each call gets a new id, so an answer can be told apart from earlier answers.
   */
  private int callbackId;

  /**
   * When text is null, the intent carries no EXTRA_TEXT. Only create runs, since the receiver does
   * its work there.
   */
  private ShareReceiverActivity share(String text) {
    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
    if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
    return Robolectric.buildActivity(ShareReceiverActivity.class, intent).create().get();
  }

  /**
   * Returns the entry the share receiver stored, read through the application context.
   */
  private JSONObject inbox() {
    return SharedInboxStore.readFresh(RuntimeEnvironment.getApplication());
  }

  // Sends a call as native-bridge.js does and returns what the bridge hands back to the web layer.
  private JSONObject call(String plugin, String method, String options) throws Exception {
    // MainActivity is built lazily and then reused, so later calls and assertions on main see the
    // same bridge.
    if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = main.getBridge().getWebView();
    String id = String.valueOf(++callbackId);
    ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
        "{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method
            + "\",\"options\":" + options + "}");
    // Idles the main looper and sleeps between checks, allowing about 5 s (500 × 10 ms) for the
    // answer before failing.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String js = shadowOf(webView).getLastEvaluatedJavascript();
      if (js != null && js.contains("\"callbackId\":\"" + id + "\"")) {
        // The evaluated script wraps the result object in a call, and the text between the first
        // '(' and the last ')' is that object.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no answer to " + method);
  }

  @Test
  public void startShowsBridgeWithPluginsDarkBarsAndInsetWebView() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNotNull(main.getBridge().getPlugin("SharedInbox"));
    assertNotNull(main.getBridge().getPlugin("SystemLinkShare"));
    // Both system bars must carry the same opaque colour, and the window must not be fullscreen.
    assertEquals(0xFF1A120B, main.getWindow().getStatusBarColor());
    assertEquals(0xFF1A120B, main.getWindow().getNavigationBarColor());
    assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

    WebView webView = main.getBridge().getWebView();
    // Feeds a 24 px status bar and a 48 px navigation bar. The WebView's margins must match them,
    // so its content sits between the bars.
    webView.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
        .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
    MarginLayoutParams lp = (MarginLayoutParams) webView.getLayoutParams();
    assertEquals(24, lp.topMargin);
    assertEquals(48, lp.bottomMargin);
  }

  @Test
  public void sharedTextIsStoredAndOpensApp() throws Exception {
    ShareReceiverActivity receiver = share("see https://example.org/page#notes");
    JSONObject stored = inbox();
    assertEquals("text", stored.getString("kind"));
    assertEquals("see https://example.org/page#notes", stored.getString("text"));
    Intent open = shadowOf(receiver).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    // The deep link carries the stored entry's ts, which ties the opened screen to that inbox
    // entry.
    assertEquals("tempora://send#ext=" + stored.getLong("ts"), open.getDataString());
    assertTrue(receiver.isFinishing());
  }

  @Test
  public void sharedMessageLinkIsStoredForDecrypt() throws Exception {
    ShareReceiverActivity receiver = share("https://tempora.example/r#" + PAYLOAD);
    JSONObject stored = inbox();
    assertEquals("decrypt", stored.getString("kind"));
    assertEquals(PAYLOAD, stored.getString("payload"));
    assertEquals("tempora://r#" + PAYLOAD, shadowOf(receiver).getNextStartedActivity().getDataString());
  }

  @Test
  public void emptyOrOversizedShareIsRefused() {
    // The cases are no text, blank text, and 65537 characters (one more than 65536). Each must
    // show the refusal toast, start nothing and write no inbox file.
    for (String text : new String[] {null, "   ", "x".repeat(65537)}) {
      ShadowToast.reset();
      ShareReceiverActivity receiver = share(text);
      assertEquals("无法处理该分享内容", ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(receiver).getNextStartedActivity());
      assertFalse(SharedInboxStore.file(receiver).exists());
    }
  }

  @Test
  public void payloadRules() {
    // Surrounding whitespace does not stop detection, while plain letters and a bare '#' fragment
    // stay TEXT.
    assertEquals(SharePayloadDetector.Kind.DECRYPT, SharePayloadDetector.detect(" " + PAYLOAD + "\n").kind);
    assertEquals(SharePayloadDetector.Kind.TEXT, SharePayloadDetector.detect("abcdefghijklmnopqrstuvwxyz").kind);
    assertEquals(SharePayloadDetector.Kind.TEXT, SharePayloadDetector.detect("x#eyJ2IjoxfQ").kind);
  }

  @Test
  public void webLayerPeeksAndConsumesTheInbox() throws Exception {
    share("hello");
    JSONObject peek = call("SharedInbox", "peek", "{}").getJSONObject("data");
    assertEquals("text", peek.getString("kind"));
    // Peek shows kind and ts without the text itself.
    assertFalse(peek.has("text"));
    JSONObject consumed = call("SharedInbox", "consume", "{}").getJSONObject("data");
    assertEquals("hello", consumed.getString("text"));
    assertEquals(peek.getLong("ts"), consumed.getLong("ts"));
    // After one consume the entry is gone, so a second consume returns an empty object.
    assertEquals(0, call("SharedInbox", "consume", "{}").getJSONObject("data").length());

    // An entry 121 s old counts as stale: peek answers empty and the file is deleted.
    SharedInboxStore.write(main, new JSONObject().put("kind", "text").put("ts", SharedInboxStore.nowMs() - 121_000));
    assertEquals(0, call("SharedInbox", "peek", "{}").getJSONObject("data").length());
    assertFalse(SharedInboxStore.file(main).exists());
  }

  @Test
  public void webLayerSharesLinkThroughSystemSheet() throws Exception {
    // The bridge answer reports success, and the started activity is a chooser wrapping the
    // plain-text SEND intent.
    assertTrue(call("SystemLinkShare", "share", "{\"url\":\"https://example.org/r#abc\"}").getBoolean("success"));
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals("https://example.org/r#abc", send.getStringExtra(Intent.EXTRA_TEXT));

    // Without a url the call fails and nothing is started.
    assertFalse(call("SystemLinkShare", "share", "{}").getBoolean("success"));
    assertNull(shadowOf(main).getNextStartedActivity());
  }
}
