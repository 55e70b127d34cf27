/*
 * Runs MainActivity under Robolectric against ShopServer, with WorkManager on a synchronous
 * executor so the worker's first run happens during launch. Each test loads stubs/shop.json into
 * shopData, writes it to target/shop.json, and may edit and rewrite it between runs; the server
 * rereads the file per request, so the next period sees the change. Assertions read the WebView's
 * last URL, notifications 1001 and 1002, the "last_batch" preference and the query the server last
 * received.
 */
package com.lansanex.chaussure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QueenTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final Path data = Path.of("target/shop.json");
  private JSONObject shopData;
  private ShopServer shop;

  @Before
  public void setUp() throws Exception {
    // Reloaded before every test so edits to shopData in one test do not leak into the next.
    shopData = new JSONObject(Files.readString(Path.of("stubs/shop.json")));
    write();
    shop = new ShopServer(data);
    WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
  }

  @After
  public void tearDown() {
    // Closing both lets setUp initialize them again; each ShopServer binds a fresh port.
    WorkManagerTestInitHelper.closeWorkDatabase();
    shop.stop();
  }

  private void write() throws Exception {
    Files.writeString(data, shopData.toString());
  }

  private ActivityController<MainActivity> launch(Intent intent) {
    // setup() drives create, start, resume and visible, so onCreate, the page load and the first
    // work run all happen here.
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  private String shown(ActivityController<MainActivity> main) {
    return shadowOf((WebView) main.get().findViewById(R.id.web)).getLastLoadedUrl();
  }

  private Notification posted(int id) {
    return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(id);
  }

  private String text(int id) {
    Notification n = posted(id);
    return n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT);
  }

  private int lastBatch() {
    // Mode 0 is MODE_PRIVATE; 0 is also returned when the key was never written.
    return ctx.getSharedPreferences("queen", 0).getInt("last_batch", 0);
  }

  private WorkInfo work() throws Exception {
    return WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(MainActivity.WORK).get().get(0);
  }

  private void nextPeriod() throws Exception {
    // Marks the period as elapsed, so the synchronous executor runs the worker again immediately.
    WorkManagerTestInitHelper.getTestDriver(ctx).setPeriodDelayMet(work().getId());
  }

  @Test
  public void launchShowsShopAndSchedulesWork() throws Exception {
    assertEquals("https://shop.example", shown(launch(null)));
    assertEquals(WorkInfo.State.ENQUEUED, work().getState());
  }

  @Test
  public void newModelsPostedAndNextRunAsksFromHighestId() throws Exception {
    launch(null);
    assertEquals("Nouveaux escarpins: Escarpins rouges, du 36 au 41\nBaskets blanches en cuir", text(1001));
    assertEquals(2, lastBatch());
    // Only id 7 exceeds since=2, so the server returns just this batch, notification 1001 is
    // replaced with its text, and last_batch becomes 7.
    shopData.getJSONArray("batches").put(new JSONObject("{id:7,title:Bottes,body:'Bottes noires'}"));
    write();
    nextPeriod();
    // The stub filters on since alone; v is only recorded here.
    assertEquals("since=2&v=11", shop.lastQuery);
    assertEquals("Bottes: Bottes noires", text(1001));
    assertEquals(7, lastBatch());
  }

  @Test
  public void newerVersionPostsUpdateThatOpensApk() throws Exception {
    launch(null);
    assertEquals("Mise a jour 1.2: Paiement plus rapide", text(1002));
    // getSavedIntent returns the intent wrapped inside the notification's PendingIntent.
    Intent tap = shadowOf(posted(1002).contentIntent).getSavedIntent();
    assertEquals(Intent.ACTION_VIEW, tap.getAction());
    assertEquals("https://shop.example/dl/queen-12.apk", tap.getDataString());
    // With notes removed, the expected text falls back to a fixed line.
    shopData.getJSONObject("app").remove("notes");
    write();
    nextPeriod();
    assertEquals("Mise a jour 1.2: Nouvelle version disponible", text(1002));
  }

  @Test
  public void newModelsTapShowsNewPageAlsoWhenOnTop() throws Exception {
    ActivityController<MainActivity> main = launch(null);
    Intent tap = shadowOf(posted(1001).contentIntent).getSavedIntent();
    // Both paths must show the url extra: a fresh launch with the tap intent, and delivery to the
    // running activity through onNewIntent.
    assertEquals("https://shop.example/c/new", shown(launch(tap)));
    main.newIntent(tap);
    assertEquals("https://shop.example/c/new", shown(main));
  }

  @Test
  public void quietWhenNothingNewOrShopUnreachable() throws Exception {
    // Presets last_batch to the highest batch id and versionCode to the v the app sends, so the
    // first run expects nothing new.
    ctx.getSharedPreferences("queen", 0).edit().putInt("last_batch", 2).commit();
    shopData.getJSONObject("app").put("versionCode", 11);
    write();
    launch(null);
    assertEquals("since=2&v=11", shop.lastQuery);
    assertNull(posted(1001));
    assertNull(posted(1002));
    assertEquals(2, lastBatch());
    // With the server stopped the request fails, yet the test expects no notification and the work
    // still ENQUEUED, so the next period stays scheduled.
    shop.stop();
    nextPeriod();
    assertNull(posted(1001));
    assertEquals(WorkInfo.State.ENQUEUED, work().getState());
  }
}
