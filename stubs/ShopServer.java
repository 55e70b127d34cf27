// Stand-in for the shop server (https://shop.example), which can't be had here. On 127.0.0.1 it answers
// GET /api/notify/check?since=N from a data file in the shop's JSON shape, read at each request.
package com.lansanex.chaussure;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
  private final HttpServer http;
  public volatile String lastQuery;

  public ShopServer(Path data) throws IOException {
    try { // routes https://shop.example to this machine, once per JVM
      // Every https URL opened in this JVM, not only the shop's host, goes as plain HTTP without
      // TLS to the local port, so the certificate handling of a real https connection never runs
      // here.
      URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
          return new URL("http://127.0.0.1:" + System.getProperty("shop.port") + u.getFile()).openConnection();
        }
      });
    } catch (Error alreadySet) {
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/api/notify/check", ex -> {
      lastQuery = ex.getRequestURI().getQuery();
      int since = Integer.parseInt(lastQuery.replaceAll(".*since=(\\d+).*", "$1"));
      byte[] out;
      try {
        JSONObject file = new JSONObject(Files.readString(data));
        JSONArray all = file.getJSONArray("batches"), batches = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
          if (all.getJSONObject(i).getInt("id") > since) batches.put(all.get(i));
        }
        out = new JSONObject().put("batches", batches).put("app", file.get("app")).toString().getBytes("UTF-8");
      } catch (Exception e) {
        throw new IOException(e);
      }
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    http.start();
    System.setProperty("shop.port", "" + http.getAddress().getPort());
  }

  public void stop() {
    http.stop(0);
  }
}
