/*
 * Shows the shop in a WebView and schedules the periodic notification check. On create and on each
 * new intent it loads the intent's "url" extra, or NotifyWorker.BASE when the extra is missing or
 * empty.
 */
package com.lansanex.chaussure;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {
  static final String WORK = "queen_notify";
  private WebView web;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.activity_main);
    web = findViewById(R.id.web);
    web.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to a
    // browser.
    web.setWebViewClient(new WebViewClient());
    open(getIntent());
    // KEEP leaves already scheduled work under this name untouched, so relaunching adds no
    // duplicate; 15 minutes is WorkManager's minimum period.
    WorkManager.getInstance(this).enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.KEEP,
        new PeriodicWorkRequest.Builder(NotifyWorker.class, 15, TimeUnit.MINUTES).build());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return the tapped intent instead of the launch one.
    setIntent(intent);
    open(intent);
  }

  private void open(Intent intent) {
    String url = intent.getStringExtra("url");
    web.loadUrl(url == null || url.isEmpty() ? NotifyWorker.BASE : url);
  }
}
