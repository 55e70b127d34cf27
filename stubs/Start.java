// Starts the app under Robolectric, its host here: MainActivity launches against the shop stand-in
// serving stubs/shop.json, and the notifications it posts are printed. Run: mvn -B test -Dtest=Start
package com.lansanex.chaussure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    ShopServer shop = new ShopServer(Path.of("stubs/shop.json"));
    Context ctx = RuntimeEnvironment.getApplication();
    WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    Robolectric.buildActivity(MainActivity.class).setup();
    for (Notification n : shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications()) {
      System.out.println(n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
    }
    shop.stop();
  }
}
