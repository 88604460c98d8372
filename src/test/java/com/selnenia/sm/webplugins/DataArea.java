/*
 * Starts one in-process server on first use, posts URL-encoded forms to the named plugin, and
 * reads the reply without following redirects. Commands are matched to a request by position, so
 * every request must go through post one at a time for the slices to stay apart.
 */
package com.selnenia.sm.webplugins;

import com.selnenia.oma.da.StorageDataAgent;
import com.selnenia.oma.servlet.DataAreaServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/** Sends a form to the web server, as a browser does, and tells what came back and what reached the data agent. */
class DataArea
{
  /**
   * Started on port 0, so a free port is picked; the server then serves every later post in the
   * JVM.
   */
  private static Server server;

  int status;
  String location;
  List<String> commands;

  /** "a=1 b=2" as the name, value pairs a, 1, b, 2. */
  static String[] fields(String spaced)
  {
    List<String> pairs = new ArrayList<String>();
    for (String field : spaced.split(" ")) {
      if (field.length() != 0) {
        pairs.addAll(Arrays.asList(field.split("=", 2)));
      }
    }
    return pairs.toArray(new String[0]);
  }

  static DataArea post(String plugin, String... fields) throws Exception
  {
    if (server == null) {
      server = DataAreaServer.start(0);
    }
    StringBuilder form = new StringBuilder();
    // fields must alternate name and value, so their number must be even. Only the values are
    // encoded, so the names must already be safe in a form.
    for (int i = 0; i < fields.length; i += 2) {
      form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
    }
    int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + port + "/DataArea?plugin=com.selnenia.sm.webplugins." + plugin).openConnection();
    connection.setInstanceFollowRedirects(false);
    connection.setDoOutput(true);
    // getCommands returns a copy, so the mark and the later list are separate snapshots.
    // getResponseCode waits for the reply before the second snapshot is taken.
    int mark = StorageDataAgent.getInstance().getCommands().size();
    connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
    DataArea answer = new DataArea();
    answer.status = connection.getResponseCode();
    answer.location = connection.getHeaderField("Location");
    List<String> all = StorageDataAgent.getInstance().getCommands();
    answer.commands = all.subList(mark, all.size());
    return answer;
  }
}
