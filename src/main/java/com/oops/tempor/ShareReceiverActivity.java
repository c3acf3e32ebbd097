/*
 * Handles an incoming ACTION_SEND text share without showing any UI of its own. It checks the text
 * size, classifies the text with SharePayloadDetector and stores it as the inbox record. It then
 * opens MainActivity with a deep link and finishes at once.
 */
package com.oops.tempor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ShareReceiverActivity extends Activity {
  private static final int MAX_SHARED_TEXT_BYTES = 65536;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleShareIntent(getIntent());
    // finish runs whether or not the share was handled, so this activity does not stay on screen.
    finish();
  }

  private void handleShareIntent(Intent intent) {
    if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) return;

    CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    String text = shared == null ? null : shared.toString();
    // The size limit is measured in UTF-8 bytes, not characters, so text made of multi-byte
    // characters hits the 65536 limit with fewer characters.
    if (text == null || text.getBytes(StandardCharsets.UTF_8).length > MAX_SHARED_TEXT_BYTES) {
      Toast.makeText(this, "无法处理该分享内容", Toast.LENGTH_SHORT).show();
      return;
    }
    SharePayloadDetector.Result result = SharePayloadDetector.detect(text);
    if (result == null) {
      Toast.makeText(this, "无法处理该分享内容", Toast.LENGTH_SHORT).show();
      return;
    }

    long ts = SharedInboxStore.nowMs();
    try {
      JSONObject json = new JSONObject();
      json.put("ts", ts);
      Uri appIntentUri;
      if (result.kind == SharePayloadDetector.Kind.DECRYPT) {
        json.put("kind", "decrypt");
        json.put("payload", result.value);
        // A payload travels in the link fragment itself; for text, the link carries only the
        // timestamp and the text stays in the inbox record.
        appIntentUri = Uri.parse("tempora://r#" + result.value);
      } else {
        json.put("kind", "text");
        json.put("text", result.value);
        appIntentUri = Uri.parse("tempora://send#ext=" + ts);
      }

      // The inbox write has to succeed before MainActivity is opened, so the app is never sent a
      // link with no stored record behind it.
      if (!SharedInboxStore.write(this, json)) {
        Toast.makeText(this, "保存分享内容失败", Toast.LENGTH_SHORT).show();
        return;
      }
      Toast.makeText(this, "已收好，打开 Tempora 继续", Toast.LENGTH_SHORT).show();

      // 打开 MainActivity，并把深链接作为 intent data 传入
      Intent open = new Intent(Intent.ACTION_VIEW, appIntentUri, this, MainActivity.class);
      open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(open);
    } catch (Exception e) {
      Toast.makeText(this, "保存分享内容失败", Toast.LENGTH_SHORT).show();
    }
  }
}
