/*
 * Stand-in for the server administration application's web plugin utilities
 * (com.selnenia.oma.servlet.common.OMAWPUtil). WS-Man faults come only from remote nodes, which
 * these machines lack: the local data agent stand-in never carries one.
 */
package com.selnenia.oma.servlet.common;

public class OMAWPUtil
{
  public static int checkForWsManError(String xml)
  {
    if (xml == null) {
      return 0;
    }
    int start = xml.indexOf("<WSManErrorCode>");
    int end = xml.indexOf("</WSManErrorCode>");
    if ((start < 0) || (end < start)) {
      return 0;
    }
    try
    {
      return Integer.parseInt(xml.substring(start + "<WSManErrorCode>".length(), end).trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }
}
