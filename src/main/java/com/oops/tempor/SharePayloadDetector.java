/*
 * Classifies shared text as either an encrypted payload or plain text. detect trims the input and
 * extracts a base64url candidate. Only when that candidate decodes to JSON with v equal to 1 and
 * non-empty messageId, nonce and ct is it reported as DECRYPT. Everything else, including input
 * that fails to decode, becomes TEXT carrying the trimmed string.
 */
package com.oops.tempor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class SharePayloadDetector {
  enum Kind { TEXT, DECRYPT }
  static final class Result {
    final Kind kind;
    final String value;
    Result(Kind k, String v) { kind = k; value = v; }
  }

  private SharePayloadDetector() {}

  /**
   * Returns null only for null or whitespace-only input; any other input gets a Result.
   */
  static Result detect(String raw) {
    if (raw == null) return null;
    String trimmed = raw.trim();
    if (trimmed.isEmpty()) return null;

    String candidate = normalizePayloadCandidate(trimmed);
    if (candidate != null && isTemporaPayload(candidate)) {
      return new Result(Kind.DECRYPT, candidate);
    }
    return new Result(Kind.TEXT, trimmed);
  }

  private static String normalizePayloadCandidate(String raw) {
    int hash = raw.indexOf('#');
    if (hash >= 0) {
      StringBuilder out = new StringBuilder();
      for (int i = hash + 1; i < raw.length(); i += 1) {
        char c = raw.charAt(i);
        if (isBase64Url(c)) out.append(c);
        else break;
      }
      return out.length() == 0 ? null : out.toString();
    }
    // Without a '#', the whole string must be at least 16 characters long and consist only of
    // base64url characters.
    if (raw.length() < 16) return null;
    for (int i = 0; i < raw.length(); i += 1) {
      if (!isBase64Url(raw.charAt(i))) return null;
    }
    return raw;
  }

  private static boolean isTemporaPayload(String payload) {
    try {
      byte[] decoded = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP);
      JSONObject j = new JSONObject(new String(decoded, StandardCharsets.UTF_8));
      return j.optInt("v") == 1
          && j.optString("messageId", "").length() > 0
          && j.optString("nonce", "").length() > 0
          && j.optString("ct", "").length() > 0;
    } catch (Exception e) {
      return false;
    }
  }

  private static boolean isBase64Url(char c) {
    return (c >= 'A' && c <= 'Z')
        || (c >= 'a' && c <= 'z')
        || (c >= '0' && c <= '9')
        || c == '-'
        || c == '_';
  }
}
