/*
 * Base class for submit plugins whose CheckForError reads a command's XML reply and, unless
 * SMStatus is "0", logs the status and returns an error-page URL carrying the codes and return
 * context.
 */
package com.selnenia.sm.webplugins;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import javax.servlet.http.HttpServletRequest;

public abstract class OMSMSubmitWebPlugin
  extends OMASubmitWebPlugin
{
  protected OMALogging _logger = OMALogging.getInstance();
  
  public abstract String getHelpContextName(HttpServletRequest request);
  
  public String CheckForError(HttpServletRequest request, String command, String xml, String backTo, String oid)
  {
    String smstatus = new OMSMUtils().queryNodeNameValue(xml, "SMStatus", 0);
    // Only the exact string "0" counts as success; null or any other value takes the error path.
    if ((smstatus != null) && (smstatus.equals("0"))) {
      return null;
    }
    _logger.write(9, "OMSM: " + getClass().getName() + ": " + command + " returned " + smstatus);
    
    String errorUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=" + smstatus;
    // A zero result adds no WSManErrorCode parameter.
    int wsManErrorCode = OMAWPUtil.checkForWsManError(xml);
    if (wsManErrorCode != 0) {
      errorUrl = errorUrl + "&WSManErrorCode=" + wsManErrorCode;
    }
    // For example, status 5 with no WS-Man error and oid 7 gives
    // ...ErrorCode=5&BackTo=...&OID=7&Refresh=true.
    return errorUrl + "&BackTo=" + backTo + "&OID=" + oid + "&Refresh=true";
  }
}
