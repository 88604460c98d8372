/*
 * Stand-in for the server administration application's web server: a servlet at /DataArea on embedded Jetty
 * (port: system property oma.port, default 8080). ./DataArea?plugin=<class> creates that submit plugin,
 * refuses a user with fewer rights than it requires (403), hands it the form and redirects to the URL it returns.
 * Sign-in is a stand-in too: every request runs as the user oma.user (default admin) with the rights
 * oma.userRights (default 7, an administrator's).
 */
package com.selnenia.oma.servlet;

import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class DataAreaServer extends HttpServlet
{
  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    final String user = System.getProperty("oma.user", "admin");
    int userRights = Integer.parseInt(System.getProperty("oma.userRights", "7"));
    OMASubmitWebPlugin plugin;
    try
    {
      plugin = Class.forName(request.getParameter("plugin")).asSubclass(OMASubmitWebPlugin.class)
        .getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No plugin " + request.getParameter("plugin"));
      return;
    }
    if (plugin.getRequiredUserRights() > userRights)
    {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    HttpServletRequest signedIn = new HttpServletRequestWrapper(request)
    {
      @Override
      public String getRemoteUser()
      {
        return user;
      }
    };
    String url = plugin.setDataFromForm(signedIn);
    if (url == null)
    {
      String xml = plugin.getXMLStringFromWebPlugin(signedIn);
      response.getWriter().write(xml == null ? "" : xml);
      return;
    }
    response.setStatus(HttpServletResponse.SC_FOUND);
    response.setHeader("Location", url);
  }

  public static Server start(int port) throws Exception
  {
    Server server = new Server(port);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(DataAreaServer.class, "/DataArea");
    server.setHandler(context);
    server.start();
    System.out.println("DataArea on port " + ((ServerConnector)server.getConnectors()[0]).getLocalPort());
    return server;
  }

  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(System.getProperty("oma.port", "8080"))).join();
  }
}
