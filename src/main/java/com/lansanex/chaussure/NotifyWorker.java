/*
 * Polls a server in the background and turns its JSON reply into local notifications. doWork sends
 * the last seen batch id through httpGet, merges the returned batches into one notification and
 * saves the highest id in shared preferences, so the next run asks only for newer batches. A reply
 * whose app version code is above 11 adds a second, update notification. show builds the channel
 * and the tap action: an .apk link opens in a viewer, and any other link reopens MainActivity with
 * the link as an extra.
 */
package com.lansanex.chaussure;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyWorker extends Worker {
  public static final String CHANNEL_ID = "queen_notify";
  private static final String PREF = "queen";
  static final String BASE = "https://shop.example";

  public NotifyWorker(Context ctx, WorkerParameters p) { super(ctx, p); }

  @Override
  public Result doWork() {
    Context ctx = getApplicationContext();
    try {
      SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
      // The default of 0 means the first run asks for every batch since 0.
      int lastBatch = sp.getInt("last_batch", 0);
      String url = BASE + "/api/notify/check?since=" + lastBatch + "&v=11";
      String body = httpGet(url);
      if (body == null || body.isEmpty()) return Result.success();

      JSONObject j = new JSONObject(body);
      JSONArray batches = j.optJSONArray("batches");
      // newLast keeps the largest id seen, and a batch without an id counts as 0. For example, a
      // stored 5 and batch ids 7 and 6 give 7.
      int newLast = lastBatch;
      if (batches != null && batches.length() > 0) {
        StringBuilder text = new StringBuilder();
        String title = null;
        for (int i = 0; i < batches.length(); i++) {
          JSONObject b = batches.getJSONObject(i);
          int id = b.optInt("id", 0);
          if (id > newLast) newLast = id;
          // Only the first batch's title is used; later batches add only their body lines.
          if (title == null) title = b.optString("title", "");
          String batchBody = b.optString("body", "");
          if (batchBody.length() > 0) text.append(batchBody).append("\n");
        }
        // The fixed id 1001 makes each run replace the earlier batch notification rather than add
        // another one.
        show(ctx, 1001, (title == null || title.isEmpty()) ? "QUEEN" : title,
             text.toString().trim(), BASE + "/c/new");
      }
      // The cursor is saved only after parsing and showing succeed, so an exception before this
      // point makes the retry fetch the same batches again.
      if (newLast != lastBatch) sp.edit().putInt("last_batch", newLast).apply();

      JSONObject app = j.optJSONObject("app");
      if (app != null) {
        int versionCode = app.optInt("versionCode", 0);
        // The number 11 is the same value sent as v=11 in the request, so the update notice
        // appears only for a newer version code.
        if (versionCode > 11) {
          String versionName = app.optString("versionName", "");
          String notes = app.optString("notes", "");
          String apkUrl = app.optString("url", "");
          String msg = (notes == null || notes.isEmpty()) ? "Nouvelle version disponible" : notes;
          show(ctx, 1002, "Mise a jour " + versionName, msg, apkUrl);
        }
      }
      return Result.success();
    } catch (Exception e) {
      return Result.retry();
    }
  }

  private void show(Context ctx, int id, String title, String text, String url) {
    try {
      NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm == null) return;
      // Notification channels exist only from Android O, and creating one again with the same id
      // is allowed on each call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "QUEEN", NotificationManager.IMPORTANCE_DEFAULT);
        ch.setDescription("Nouveaux modeles et mises a jour");
        nm.createNotificationChannel(ch);
      }
      Intent i;
      if (url != null && url.endsWith(".apk")) {
        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        i = new Intent(ctx, MainActivity.class);
        i.putExtra("url", url);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      }
      // The notification id is also the request code, so 1001 and 1002 keep separate
      // PendingIntents, and FLAG_UPDATE_CURRENT refreshes their extras.
      PendingIntent pi = PendingIntent.getActivity(ctx, id, i,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      Notification n = new NotificationCompat.Builder(ctx, CHANNEL_ID)
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle(title == null ? "QUEEN" : title)
          .setContentText(text == null ? "" : text)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(text == null ? "" : text))
          .setAutoCancel(true)
          .setContentIntent(pi)
          .build();
      nm.notify(id, n);
    } catch (Exception ignored) {}
  }

  private String httpGet(String url) {
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(url).openConnection();
      c.setConnectTimeout(15000);
      c.setReadTimeout(15000);
      c.setRequestMethod("GET");
      c.setRequestProperty("Accept", "application/json");
      // Any status other than 200 gives null, which doWork treats as an empty reply and ends with
      // success.
      if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
      InputStream in = new BufferedInputStream(c.getInputStream());
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int r;
      while ((r = in.read(buf)) > 0) b.write(buf, 0, r);
      in.close();
      return b.toString("UTF-8");
    } catch (Exception e) {
      return null;
    } finally {
      // This runs even after an early return or an exception, so the connection is always
      // released.
      if (c != null) c.disconnect();
    }
  }
}
