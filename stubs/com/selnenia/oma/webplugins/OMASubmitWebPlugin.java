/*
 * Stand-in for the server administration application's base class of a submit web plugin
 * (com.selnenia.oma.webplugins.OMASubmitWebPlugin). Commands go to the data agent stand-in.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.da.StorageDataAgent;

import javax.servlet.http.HttpServletRequest;

public abstract class OMASubmitWebPlugin
{
  public abstract int getRequiredUserRights();

  public abstract String setDataFromForm(HttpServletRequest request);

  public abstract String getXMLStringFromWebPlugin(HttpServletRequest request);

  public String sendCmdToDA(String daName, String[] argv)
  {
    if (!"ssda".equals(daName)) {
      throw new IllegalArgumentException("No data agent named " + daName);
    }
    return StorageDataAgent.getInstance().execute(argv);
  }
}
