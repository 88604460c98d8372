/*
 * Helpers the web plugins share to build data agent arguments, return links and command-line text.
 * AddInfoToargv appends the remote user to an argument list. getLastPage turns a BackTo value
 * written with '!' back into a query string, and both link builders start from it. The
 * getCLI*String methods map numeric codes to command-line words through getCLIString, and no
 * method keeps state between calls.
 */
package com.selnenia.sm.webplugins;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class OMSMUtils
{
  /**
   * Keeps the non-null entries in order and appends omausrinfo=<user> only when there is a remote
   * user. For example, {"omacmd=x", null} with user admin gives {"omacmd=x", "omausrinfo=admin"}.
   * argv itself must not be null.
   */
  public String[] AddInfoToargv(HttpServletRequest request, String[] argv)
  {
    ArrayList<String> args = new ArrayList<String>();
    for (int i = 0; i < argv.length; i++)
    {
      if (argv[i] != null) {
        args.add(argv[i]);
      }
    }
    if ((request != null) && (request.getRemoteUser() != null)) {
      args.add("omausrinfo=" + request.getRemoteUser());
    }
    return args.toArray(new String[0]);
  }
  
  public String queryNodeNameValue(String xml, String nodeName, int index)
  {
    if (xml == null) {
      return null;
    }
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      OMACSUtil.getInstance().setDocumentBuilderFactoryXXEdisableFeatures(dbf);
      // The features must be set before newDocumentBuilder, because the builder takes the factory
      // settings as they are at that moment. An index past the last matching element gives null,
      // and so does any parse or configuration failure.
      Node node = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName(nodeName).item(index);
      return node == null ? null : node.getTextContent();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public static String[] trimBlankValues(String[] values)
  {
    ArrayList<String> trimmed = new ArrayList<String>();
    for (int i = 0; i < values.length; i++)
    {
      // Only null and empty values are dropped; a value made of spaces has a length above zero and
      // is kept.
      if ((values[i] != null) && (values[i].length() != 0)) {
        trimmed.add(values[i]);
      }
    }
    return trimmed.toArray(new String[0]);
  }
  
  public static String getLastPage(HttpServletRequest request)
  {
    String backTo = request.getParameter("BackTo");
    if (backTo == null) {
      return null;
    }
    // Each '!' becomes '&', so ./DataArea?plugin=P!ControllerOID=1 gives
    // ./DataArea?plugin=P&ControllerOID=1.
    return backTo.replaceAll("!", "&");
  }
  
  public static String CreateLinkToPreviousPage(HttpServletRequest request, String refresh)
    throws Exception
  {
    String lastPage = getLastPage(request);
    if (lastPage == null) {
      throw new Exception("No previous page to return to");
    }
    return lastPage + "&Refresh=" + refresh;
  }
  
  public static String CreateReturnLink(HttpServletRequest request, String controllerOID, OMALogging logger, String className, boolean refresh)
  {
    String link = getLastPage(request);
    if (link == null) {
      link = "./DataArea?plugin=com.selnenia.sm.webplugins.ControllerInfoWebPlugin&ControllerOID=" + controllerOID;
    }
    if (refresh) {
      link = link + "&Refresh=true";
    }
    logger.write(9, "OMSM: " + className + ": returnUrl = " + link);
    return link;
  }
  
  public static String EscapeSpecialCharacters(String value)
  {
    if (value == null) {
      return null;
    }
    // '&' must be replaced first; if it were replaced later, it would also turn the '&' of each
    // entity already written into &amp;. For example, k<1> becomes k&lt;1&gt;.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  public static String QuoteForShell(String value)
  {
    if ((value == null) || (value.matches("[\\w@%+=:,./-]*"))) {
      return value;
    }
    // A single-quoted string cannot hold a quote, so each ' closes the string, adds an escaped
    // quote and reopens it: it's becomes 'it'\''s'.
    return "'" + value.replace("'", "'\\''") + "'";
  }
  
  /**
   * 1 means the file exists and is writable, 0 that it can only be read, and -1 that it is missing
   * or neither readable nor writable.
   */
  public static int CheckIfFileValid(File file)
  {
    if ((file.exists()) && (file.canWrite())) {
      return 1;
    }
    if ((file.exists()) && (file.canRead())) {
      return 0;
    }
    return -1;
  }
  
  public static File AppendToFile(String sasAddress, String keyId, String passphrase, File file)
    throws IOException
  {
    // The true flag appends, so keys already in the file are kept.
    FileWriter writer = new FileWriter(file, true);
    try
    {
      writer.write("<SecurityKey><SASAddress>" + sasAddress + "</SASAddress><SecurityKeyId>" + keyId + "</SecurityKeyId><Passphrase>" + passphrase + "</Passphrase></SecurityKey>\n");
    }
    finally
    {
      writer.close();
    }
    return file;
  }
  
  public String UseNexus()
  {
    return System.getProperty("UseNexus", "false");
  }
  
  public String getCLIRaidTypeString(String layout)
  {
    // Codes and words pair by index, so both arrays must keep the same length and order. 64 gives
    // r5, and both 512 and 524288 give r10.
    return getCLIString(layout, new String[] { "1", "2", "4", "64", "128", "512", "2048", "262144", "524288" },
      new String[] { "c", "r0", "r1", "r5", "r6", "r10", "r50", "r60", "r10" });
  }
  
  public String getCLIReadPolicyString(String readPolicy)
  {
    return getCLIString(readPolicy, new String[] { "1", "2", "4", "8", "16" }, new String[] { "ra", "nra", "ara", "rc", "nrc" });
  }
  
  public String getCLIWritePolicyString(String writePolicy)
  {
    return getCLIString(writePolicy, new String[] { "1", "2", "4", "8", "16" }, new String[] { "wb", "wt", "wc", "nwc", "fwb" });
  }
  
  public String getCLICachePolicyString(String cachePolicy)
  {
    return getCLIString(cachePolicy, new String[] { "1", "2" }, new String[] { "c", "d" });
  }
  
  public String getCLIDiskCachePolicyString(String diskCachePolicy)
  {
    return getCLIString(diskCachePolicy, new String[] { "1", "2" }, new String[] { "enabled", "disabled" });
  }
  
  public String getCLIStripeSizeString(String stripeSize)
  {
    // The result is half the matched value: "128" gives 64kb and "1024" gives 512kb. Only "2048"
    // is handled after the loop, and every other value, null included, gives the empty string.
    for (int sectors = 4; sectors <= 1024; sectors *= 2)
    {
      if (String.valueOf(sectors).equals(stripeSize)) {
        return sectors / 2 + "kb";
      }
    }
    if ("2048".equals(stripeSize)) {
      return "1mb";
    }
    return "";
  }
  
  private static String getCLIString(String code, String[] codes, String[] words)
  {
    for (int i = 0; i < codes.length; i++)
    {
      if (codes[i].equals(code)) {
        return words[i];
      }
    }
    // Null and unknown codes match nothing and give the empty string.
    return "";
  }
}
