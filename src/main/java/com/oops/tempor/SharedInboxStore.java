/*
 * Keeps one shared item as a JSON file in app-private storage and treats it as valid for two
 * minutes after its ts field. Records are stored through write and read through readFresh;
 * purgeIfStale and delete remove the file. Failures in the public methods come back as false or
 * null rather than as exceptions.
 */
package com.oops.tempor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class SharedInboxStore {
  static final long TTL_MS = 120_000L;
  static final String FILE_NAME = "share-inbox.json";

  private SharedInboxStore() {}

  static File file(Context context) {
    return new File(context.getFilesDir(), FILE_NAME);
  }

  static long nowMs() {
    return System.currentTimeMillis();
  }

  static boolean write(Context context, JSONObject inbox) {
    File temp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
    File target = file(context);
    // The record is written and synced to a temp file and then renamed over the target, so a
    // reader sees either the previous file or the complete new one.
    try (FileOutputStream stream = new FileOutputStream(temp, false)) {
      stream.write(inbox.toString().getBytes(StandardCharsets.UTF_8));
      stream.getFD().sync();
      return temp.renameTo(target);
    } catch (Exception e) {
      temp.delete();
      return false;
    }
  }

  static JSONObject readFresh(Context context) {
    try {
      File f = file(context);
      if (!f.exists()) return null;
      String raw = readUtf8(f);
      JSONObject inbox = new JSONObject(raw);
      long ts = inbox.optLong("ts", -1);
      // A missing or negative ts counts as stale; for example, a record with ts 1000000 read at
      // 1130000 is 130000 ms old, which is over the 120000 limit, so the method returns null.
      if (ts < 0 || nowMs() - ts > TTL_MS) return null;
      return inbox;
    } catch (Exception e) {
      return null;
    }
  }

  static void purgeIfStale(Context context) {
    try {
      if (!file(context).exists()) return;
      JSONObject inbox = readFresh(context);
      // readFresh also returns null for content it cannot parse, so corrupt files are deleted
      // along with expired ones.
      if (inbox == null) delete(context);
    } catch (Exception e) {
      delete(context);
    }
  }

  static void delete(Context context) {
    try {
      if (file(context).exists()) file(context).delete();
    } catch (Exception ignored) {}
  }

  private static String readUtf8(File file) throws Exception {
    try (FileInputStream stream = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[4096];
      int read;
      while ((read = stream.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      return out.toString("UTF-8");
    }
  }
}
