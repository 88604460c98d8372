/*
 * Turns one submitted array-disk form into at most one storage command and returns the URL of the
 * page to show next. setDataFromForm reads every request parameter up front and then picks a
 * branch by the exact string value of Action. Each command branch builds an argument array that
 * starts with "omacmd=<command>" and the disk OID, lets OMSMUtils.AddInfoToargv extend it from the
 * request, sends it through sendCmdToDA and passes the reply to CheckForError. Wherever
 * CheckForError is called, a non-null result replaces the normal destination. CurrentUrl, and for
 * some actions BackTo, become the base of the returned URL only after localUrl swaps anything that
 * is not a plain relative path for a default disk-information page.
 */
package com.selnenia.sm.webplugins;

import com.selnenia.oma.servlet.common.OMAWPUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Relies on the superclass for _logger, sendCmdToDA and CheckForError, and keeps no state of its
 * own, so each call works only from its request.
 */
public class ADExecuteActionWebPlugin
  extends OMSMSubmitWebPlugin
{
  /**
   * Returns the constant 1 whatever the request or action, so every disk action handled here needs
   * the same rights level.
   */
  public int getRequiredUserRights()
  {
    return 1;
  }
  
  /**
   * The help context is "Array" for every action; the per-page help key travels separately as
   * help=adprin inside the returned URLs.
   */
  public String getHelpContextName(HttpServletRequest request)
  {
    return "Array";
  }
  
  /**
   * Supplies no XML; what this plugin produces is the URL string returned by setDataFromForm.
   */
  public String getXMLStringFromWebPlugin(HttpServletRequest request)
  {
    return null;
  }
  
  /**
   * Runs at most one disk command per call and returns the next page's URL: a CheckForError
   * result, a confirm or error page, or a data-area page. Action is compared with equals, so it
   * must be present and spelled exactly, for example "1" but not "01"; an unknown value runs no
   * command and ends at the closing fallback at the bottom.
   */
  public String setDataFromForm(HttpServletRequest request)
  {
    // Holds the reply of the single command a branch sends; it starts empty, so the concatenation
    // leaves just that reply.
    String xmlString = "";
    // Stays empty when no CurrentUrl is sent, in which case the return-to-current-page branches
    // give a URL that starts with "&BackTo=".
    String currentUrl = "";
    
    _logger.write(9, "OMSM: " + getClass().getName() + ": Retrieving parameters passed into webplugin");
    
    // Any of these may be null; string concatenation turns a null into the text "null", so a
    // missing OID is sent as, say, "ArrayDiskOID=null".
    String controllerOID = request.getParameter("ControllerOID");
    String controllerName = request.getParameter("ControllerName");
    String channelOID = request.getParameter("ChannelOID");
    String enclosureOID = request.getParameter("EnclosureOID");
    String aDiskOID = request.getParameter("ADiskOID");
    
    String aDiskName = request.getParameter("ADiskName");
    String fileName = request.getParameter("FileName");
    
    String action = request.getParameter("Action");
    
    String virtualDiskOID = request.getParameter("VirtualDiskOID");
    String virtualDiskName = request.getParameter("VirtualDiskName");
    // Only the exact value "true" switches the closing URLs from the disk-information page to the
    // virtual-disk member page.
    String vdMemberPage = request.getParameter("VDMemberPage");
    String raidLayout = request.getParameter("RaidLayout");
    // BackTo is copied as a query value into many returned URLs, and for online, offline and
    // secure erase it is decoded and used as the destination itself.
    String backTo = request.getParameter("BackTo");
    
    String successMessage = "";
    
    System.out.println("the virtualDiskOID : " + virtualDiskOID);
    // Fallback target for localUrl: the disk-information page of the current controller, enclosure
    // and channel, built from the raw parameter values.
    String defaultUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ADInfoWebPlugin&ControllerOID=" + controllerOID + "&EnclosureOID=" + enclosureOID + "&ControllerName=" + controllerName + "&ChannelOID=" + channelOID + "&help=adprin";
    // CurrentUrl arrives with "!" in place of "&" and may carry its own BackTo tail. Only the text
    // before the first "BackTo" is kept, then each "!" becomes "&". For example,
    // "./DataArea?plugin=X!A=1" yields "./DataArea?plugin=X&A=1", which localUrl accepts because
    // its path has no colon.
    if (request.getParameter("CurrentUrl") != null) {
      currentUrl = localUrl(request.getParameter("CurrentUrl").split("BackTo")[0].replaceAll("!", "&"), defaultUrl);
    }
    String controllerOIDTagStart = "<ControllerOID>";
    String controllerOIDTagEnd = "</ControllerOID>";
    String channelOIDTagStart = "<ChannelOID>";
    String channelOIDTagEnd = "</ChannelOID>";
    String enclosureOIDTagStart = "<EnclosureOID>";
    String enclosureOIDTagEnd = "</EnclosureOID>";
    String controllerNameTagStart = "<ControllerName>";
    String controllerNameTagEnd = "</ControllerName>";
    
    String aDiskOIDTagStart = "<ADiskOID>";
    String aDiskOIDTagEnd = "</ADiskOID>";
    String aDiskNameTagStart = "<ADiskName>";
    String aDiskNameTagEnd = "</ADiskName>";
    
    String controllerOIDXml = controllerOIDTagStart + controllerOID + controllerOIDTagEnd;
    String channelOIDXml = channelOIDTagStart + channelOID + channelOIDTagEnd;
    String enclosureOIDXml = enclosureOIDTagStart + enclosureOID + enclosureOIDTagEnd;
    String controllerNameXml = controllerNameTagStart + controllerName + controllerNameTagEnd;
    String aDiskOIDXml = aDiskOIDTagStart + aDiskOID + aDiskOIDTagEnd;
    String aDiskNameXml = aDiskNameTagStart + aDiskName + aDiskNameTagEnd;
    
    _logger.write(9, "OMSM: " + getClass().getName() + ": ControllerOID = " + controllerOID + ", ControllerName = " + controllerName);
    _logger.write(9, "OMSM: " + getClass().getName() + ": ChannelOID = " + channelOID + ", EnclosureOID = " + enclosureOID);
    _logger.write(9, "OMSM: " + getClass().getName() + ": ADiskOID = " + aDiskOID + ", ADiskName = " + aDiskName);
    _logger.write(9, "OMSM: " + getClass().getName() + ": Action = " + action);
    
    // Blink and the unblink branch below differ only in the command name; both send the disk OID
    // alone and return to the current page with Refresh=true.
    if (action.equals("1"))
    {
      String blinkOMACommand = "setArrayDiskBlink";
      String[] argvBlink = new String[2];
      argvBlink[0] = ("omacmd=" + blinkOMACommand);
      argvBlink[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      // Only the returned array is sent, so whatever AddInfoToargv derives from the request
      // reaches the command only because the result is assigned back.
      argvBlink = omsmUtil.AddInfoToargv(request, argvBlink);
      
      // The reply text is what CheckForError inspects next; every command in this method goes to
      // the same "ssda" target.
      xmlString = xmlString + sendCmdToDA("ssda", argvBlink);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      // CheckForError gets the command text, the reply and BackTo; a non-null result is returned
      // as is, so a failed command never reaches the navigation below it.
      String error = CheckForError(request, "omacmd=" + blinkOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("2"))
    {
      String unblinkOMACommand = "setArrayDiskUnBlink";
      String[] argvUnblink = new String[2];
      argvUnblink[0] = ("omacmd=" + unblinkOMACommand);
      argvUnblink[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvUnblink = omsmUtil.AddInfoToargv(request, argvUnblink);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvUnblink);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + unblinkOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // Actions 4 and 8 send no command and only reload the current page.
    if (action.equals("4")) {
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("8")) {
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // Assigns the disk as a global hot spare. When Force is exactly "false", a capability query
    // runs first and may stop the assignment; any other Force string goes straight to the
    // assignment below.
    if (action.equals("16"))
    {
      String capsXmlString = "";
      String force = request.getParameter("Force");
      String fromVD = request.getParameter("FromVD");
      String formFactor = request.getParameter("FormFactor");
      _logger.write(9, "OMSM: " + getClass().getName() + ": Force = " + force);
      if (force.equals("false"))
      {
        _logger.write(9, "OMSM: " + getClass().getName() + ": Calling getCapsForGlobalHotspare( )");
        
        String[] argvghs = new String[3];
        argvghs[0] = "omacmd=getCapsForGlobalHotspare";
        argvghs[1] = ("ControllerOID=" + controllerOID);
        argvghs[2] = ("ArrayDiskOID=" + aDiskOID);
        OMSMUtils omsmUtils = new OMSMUtils();
        argvghs = omsmUtils.AddInfoToargv(request, argvghs);
        capsXmlString = capsXmlString + sendCmdToDA("ssda", argvghs);
        _logger.write(9, "OMSM: " + getClass().getName() + ": Command completed.  Checking status.");
        
        // Only the first SMStatus node of the capability reply is read; a missing node (null) and
        // "0" both let the assignment proceed.
        String smstatus = omsmUtils.queryNodeNameValue(capsXmlString, "SMStatus", 0);
        
        int wsManErrorCode = OMAWPUtil.checkForWsManError(capsXmlString);
        // Three outcomes. A status other than "0" with WS-Man code 0 opens ConfirmGHSWebPlugin
        // with RetCode set to that status. A status other than "0" with a nonzero WS-Man code
        // opens ErrorWebPlugin carrying both codes. Anything else falls through to the assignment.
        // For example, status "5" with WS-Man code 0 lands on the confirm page.
        if ((smstatus != null) && (smstatus.equals("0") == false) && (wsManErrorCode == 0))
        {
          _logger.write(9, "OMSM: " + getClass().getName() + ": getCapsForGlobalHotspare returned " + smstatus);
          
          return "./DataArea?plugin=com.selnenia.sm.webplugins.ConfirmGHSWebPlugin&ControllerOID=" + controllerOID + "&ChannelOID=" + channelOID + "&EnclosureOID=" + enclosureOID + "&ADiskOID=" + aDiskOID + "&ADiskName=" + aDiskName + "&RetCode=" + smstatus + "&FormFactor=" + formFactor + "&help=adprin";
        }
        if ((smstatus != null) && (smstatus.equals("0") == false) && (wsManErrorCode != 0)) {
          return "./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=" + smstatus + "&WSManErrorCode=" + wsManErrorCode + "&BackTo=" + backTo + "&Refresh=true";
        }
        _logger.write(9, "OMSM: " + getClass().getName() + ": getCapsForGlobalHotspare returned success, proceed");
      }
      // Same command as action 32; set=yes here and set=no there select assign versus unassign.
      String assignGHSOMACommand = "setArrayDiskGlobalHotSpare";
      String[] argvAssignGHS = new String[3];
      argvAssignGHS[0] = ("omacmd=" + assignGHSOMACommand);
      argvAssignGHS[1] = ("ArrayDiskOID=" + aDiskOID);
      argvAssignGHS[2] = "set=yes";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvAssignGHS = omsmUtil.AddInfoToargv(request, argvAssignGHS);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvAssignGHS);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + assignGHSOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      // FromVD "true" returns to the current page. Otherwise the disk-information page opens for
      // this disk, with its OID and FormFactor and without Refresh.
      if ((fromVD != null) && (fromVD.equals("true"))) {
        return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
      }
      return "./DataArea?plugin=com.selnenia.sm.webplugins.ADInfoWebPlugin&ControllerOID=" + controllerOID + "&EnclosureOID=" + enclosureOID + "&ControllerName=" + controllerName + "&ChannelOID=" + channelOID + "&ArrayDiskOID=" + aDiskOID + "&FormFactor=" + formFactor + "&help=adprin";
    }
    // Unassign always returns to the current page with Refresh=true, unlike assign, which may open
    // the disk page.
    if (action.equals("32"))
    {
      String unassignGHSOMACommand = "setArrayDiskGlobalHotSpare";
      String[] argvUnassignGHS = new String[3];
      argvUnassignGHS[0] = ("omacmd=" + unassignGHSOMACommand);
      argvUnassignGHS[1] = ("ArrayDiskOID=" + aDiskOID);
      argvUnassignGHS[2] = "set=no";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvUnassignGHS = omsmUtil.AddInfoToargv(request, argvUnassignGHS);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvUnassignGHS);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + unassignGHSOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("64"))
    {
      String onlineOMACommand = "setArrayDiskOnline";
      String[] argvOnline = new String[2];
      argvOnline[0] = ("omacmd=" + onlineOMACommand);
      argvOnline[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvOnline = omsmUtil.AddInfoToargv(request, argvOnline);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvOnline);
      String backToUrl = localUrl(backTo.replaceAll("!", "&"), defaultUrl);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + onlineOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return backToUrl;
    }
    if (action.equals("128"))
    {
      String offlineOMACommand = "setArrayDiskOffline";
      String[] argvOffline = new String[2];
      argvOffline[0] = ("omacmd=" + offlineOMACommand);
      argvOffline[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvOffline = omsmUtil.AddInfoToargv(request, argvOffline);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvOffline);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + offlineOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return localUrl(backTo.replaceAll("!", "&"), defaultUrl);
    }
    // A successful prepare-to-remove has no return here. Control skips the rest of this else-if
    // chain, matches none of the later tests and reaches the closing URL at the bottom.
    if (action.equals("256"))
    {
      String preparetoremoveOMACommand = "setArrayDiskPrepareToRemove";
      String[] argvPrepareToRemove = new String[2];
      argvPrepareToRemove[0] = ("omacmd=" + preparetoremoveOMACommand);
      argvPrepareToRemove[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvPrepareToRemove = omsmUtil.AddInfoToargv(request, argvPrepareToRemove);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvPrepareToRemove);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + preparetoremoveOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
    }
    else if (action.equals("512"))
    {
      // Format (512), rebuild (1024), cancel rebuild (2048), initialize (4096) and remove dead
      // segments (32768) follow the blink pattern: disk OID only, then the current page with
      // Refresh=true.
      String formatOMACommand = "setArrayDiskFormat";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + formatOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + formatOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("1024"))
    {
      String rebuildOMACommand = "setArrayDiskRebuild";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + rebuildOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + rebuildOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("2048"))
    {
      String cancelrebuildOMACommand = "setArrayDiskCancelRebuild";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + cancelrebuildOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + cancelrebuildOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("4096"))
    {
      String initializeOMACommand = "setArrayDiskInitialize";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + initializeOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + initializeOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // Actions 8192 and 16384, like 4 and 8, send no command and only reload the current page.
    if (action.equals("8192")) {
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("16384")) {
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("32768"))
    {
      String rmvdeadsegsOMACommand = "setArrayDiskRemoveDeadSegments";
      String[] argvRmvdeadsegs = new String[2];
      argvRmvdeadsegs[0] = ("omacmd=" + rmvdeadsegsOMACommand);
      argvRmvdeadsegs[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvRmvdeadsegs = omsmUtil.AddInfoToargv(request, argvRmvdeadsegs);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvRmvdeadsegs);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + rmvdeadsegsOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // Clear (65536) and cancel clear (131072) each add one fixed Property argument with a
    // different number. Like prepare-to-remove, they have no return on success and end at the
    // closing URL at the bottom.
    if (action.equals("65536"))
    {
      String clearOMACommand = "setArrayDiskClear";
      String[] argvFormat = new String[3];
      argvFormat[0] = ("omacmd=" + clearOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      argvFormat[2] = "Property=13";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + clearOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
    }
    else if (action.equals("131072"))
    {
      String cclearOMACommand = "setArrayDiskCancelClear";
      String[] argvFormat = new String[3];
      argvFormat[0] = ("omacmd=" + cclearOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      argvFormat[2] = "Property=14";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + cclearOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
    }
    else if (action.equals("524288"))
    {
      // Cancel copyback is chained to the clear branches by else but, unlike them, returns to the
      // current page with Refresh=true.
      String cancelCopybackOMACommand = "setArrayDiskCancelCopyback";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + cancelCopybackOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + cancelCopybackOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("2097152"))
    {
      String secureEraseOMACommand = "setArrayDiskSecureErase";
      String[] argvFormat = new String[2];
      argvFormat[0] = ("omacmd=" + secureEraseOMACommand);
      argvFormat[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvFormat = omsmUtil.AddInfoToargv(request, argvFormat);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvFormat);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + secureEraseOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return localUrl(backTo.replaceAll("!", "&"), defaultUrl);
    }
    // This conversion and the opposite one below also send ControllerOID alongside the disk OID.
    if (action.equals("4194304"))
    {
      String convertToNonRAIDOMACommand = "convertRAIDtoNonRAID";
      String[] argvConvertRAID = new String[3];
      argvConvertRAID[0] = ("omacmd=" + convertToNonRAIDOMACommand);
      argvConvertRAID[1] = ("ArrayDiskOID=" + aDiskOID);
      argvConvertRAID[2] = ("ControllerOID=" + controllerOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvConvertRAID = omsmUtil.AddInfoToargv(request, argvConvertRAID);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvConvertRAID);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + convertToNonRAIDOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("8388608"))
    {
      String convertToRAIDOMACommand = "convertNonRAIDtoRAID";
      String[] argvConvertNonRAID = new String[3];
      argvConvertNonRAID[0] = ("omacmd=" + convertToRAIDOMACommand);
      argvConvertNonRAID[1] = ("ArrayDiskOID=" + aDiskOID);
      argvConvertNonRAID[2] = ("ControllerOID=" + controllerOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvConvertNonRAID = omsmUtil.AddInfoToargv(request, argvConvertNonRAID);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvConvertNonRAID);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + convertToRAIDOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // Write cache off (33554432) and on (16777216) share setArrayDiskWriteCache and differ only in
    // enable=no versus enable=yes.
    if (action.equals("33554432"))
    {
      String diskWriteCacheOffOMACommand = "setArrayDiskWriteCache";
      String[] argvDiskWriteCacheOff = new String[3];
      argvDiskWriteCacheOff[0] = ("omacmd=" + diskWriteCacheOffOMACommand);
      argvDiskWriteCacheOff[1] = ("ArrayDiskOID=" + aDiskOID);
      argvDiskWriteCacheOff[2] = "enable=no";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvDiskWriteCacheOff = omsmUtil.AddInfoToargv(request, argvDiskWriteCacheOff);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvDiskWriteCacheOff);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + diskWriteCacheOffOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    if (action.equals("16777216"))
    {
      String diskWriteCacheOnOMACommand = "setArrayDiskWriteCache";
      String[] argvDiskWriteCacheOn = new String[3];
      argvDiskWriteCacheOn[0] = ("omacmd=" + diskWriteCacheOnOMACommand);
      argvDiskWriteCacheOn[1] = ("ArrayDiskOID=" + aDiskOID);
      argvDiskWriteCacheOn[2] = "enable=yes";
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvDiskWriteCacheOn = omsmUtil.AddInfoToargv(request, argvDiskWriteCacheOn);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvDiskWriteCacheOn);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + diskWriteCacheOnOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // FileName is passed through exactly as sent; when it is missing, the argument becomes
    // "FileName=null".
    if (action.equals("67108864"))
    {
      String diskReliabilityLogOMACommand = "exportDiskReliabilityLog";
      String[] argvDiskReliabilityLog = new String[3];
      argvDiskReliabilityLog[0] = ("omacmd=" + diskReliabilityLogOMACommand);
      argvDiskReliabilityLog[1] = ("ArrayDiskOID=" + aDiskOID);
      argvDiskReliabilityLog[2] = ("FileName=" + fileName);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvDiskReliabilityLog = omsmUtil.AddInfoToargv(request, argvDiskReliabilityLog);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvDiskReliabilityLog);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + diskReliabilityLogOMACommand, xmlString, backTo, channelOID);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true";
    }
    // The three cache-pool actions pass null as the channel to CheckForError. On success they
    // append FluidCacheSuccess set to the action number, for example
    // "&FluidCacheSuccess=134217728".
    if (action.equals("134217728"))
    {
      String addToCachePoolOMACommand = "setArrayDiskAddToCachePool";
      String[] argvStorageFluidCache = new String[2];
      argvStorageFluidCache[0] = ("omacmd=" + addToCachePoolOMACommand);
      argvStorageFluidCache[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvStorageFluidCache = omsmUtil.AddInfoToargv(request, argvStorageFluidCache);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvStorageFluidCache);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + addToCachePoolOMACommand, xmlString, backTo, null);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true&FluidCacheSuccess=" + action;
    }
    if (action.equals("268435456"))
    {
      String removeFromCachePoolOMACommand = "setArrayDiskRemoveFromCachePool";
      String[] argvRemoveStorageFluidCache = new String[2];
      argvRemoveStorageFluidCache[0] = ("omacmd=" + removeFromCachePoolOMACommand);
      argvRemoveStorageFluidCache[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvRemoveStorageFluidCache = omsmUtil.AddInfoToargv(request, argvRemoveStorageFluidCache);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvRemoveStorageFluidCache);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + removeFromCachePoolOMACommand, xmlString, backTo, null);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true&FluidCacheSuccess=" + action;
    }
    if (action.equals("536870912"))
    {
      String reactivateCachePoolOMACommand = "setArrayDiskReactivateCachePool";
      String[] argvReactivateStorageFluidCache = new String[2];
      argvReactivateStorageFluidCache[0] = ("omacmd=" + reactivateCachePoolOMACommand);
      argvReactivateStorageFluidCache[1] = ("ArrayDiskOID=" + aDiskOID);
      
      OMSMUtils omsmUtil = new OMSMUtils();
      argvReactivateStorageFluidCache = omsmUtil.AddInfoToargv(request, argvReactivateStorageFluidCache);
      
      xmlString = xmlString + sendCmdToDA("ssda", argvReactivateStorageFluidCache);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Action executed. Checking for error status.");
      
      String error = CheckForError(request, "omacmd=" + reactivateCachePoolOMACommand, xmlString, backTo, null);
      if (error != null) {
        return error;
      }
      return currentUrl + "&BackTo=" + backTo + "&Refresh=true&FluidCacheSuccess=" + action;
    }
    // Sets the disk write-cache policy from the cache parameter, sending controller, disk and
    // channel OIDs. Unlike the other branches, it reads SMStatus itself instead of calling
    // CheckForError. Any status other than "0" opens ErrorWebPlugin whatever the WS-Man code, and
    // BackToURL rather than BackTo becomes the return target.
    if (action.equals("137438953472"))
    {
      String smstatus = null;
      String setcachecmd = "setarraydiskcache";
      String sSWRDiskCache = request.getParameter("cache");
      String backtoUrl = request.getParameter("BackToURL");
      _logger.write(9, "OMSM: " + getClass().getName() + ": sSWRDiskCache = " + sSWRDiskCache);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Calling setarraydiskcache( )");
      
      String[] argvctrlCache = new String[5];
      argvctrlCache[0] = ("omacmd=" + setcachecmd);
      argvctrlCache[1] = ("ControllerOID=" + controllerOID);
      argvctrlCache[2] = ("ArrayDiskOID=" + aDiskOID);
      argvctrlCache[3] = ("diskwritecachepolicy=" + sSWRDiskCache);
      argvctrlCache[4] = ("ChannelOID=" + channelOID);
      OMSMUtils omsmUtils = new OMSMUtils();
      argvctrlCache = omsmUtils.AddInfoToargv(request, argvctrlCache);
      xmlString = xmlString + sendCmdToDA("ssda", argvctrlCache);
      
      _logger.write(9, "OMSM: " + getClass().getName() + ": Command completed.  Checking status.");
      
      // xmlString holds only this branch's reply because no other branch ran; its first SMStatus
      // node decides success.
      smstatus = omsmUtils.queryNodeNameValue(xmlString, "SMStatus", 0);
      int wsManErrorCode = OMAWPUtil.checkForWsManError(xmlString);
      if ((smstatus != null) && (smstatus.equals("0") == false)) {
        return "./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=" + smstatus + "&WSManErrorCode=" + wsManErrorCode + "&BackTo=" + backtoUrl + "&Refresh=true";
      }
      // Success returns to the disk-information page marked frmSource=dcpage, or to the
      // ArrayWebPlugin page for the virtual disk when VDMemberPage is "true"; both carry BackToURL
      // and Refresh=true.
      String strUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ADInfoWebPlugin&ControllerOID=" + controllerOID + "&EnclosureOID=" + enclosureOID + "&ControllerName=" + controllerName + "&ChannelOID=" + channelOID + "&help=adprin&frmSource=dcpage";
      if ((vdMemberPage != null) && (vdMemberPage.equals("true")))
      {
        strUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin&ControllerOID=" + controllerOID + "&VirtualDiskOID=" + virtualDiskOID + "&ControllerName=" + controllerName + "&VirtualDiskName=" + virtualDiskName + "&RaidLayout=" + raidLayout + "&help=adprin";
      }
      return strUrl + "&BackTo=" + backtoUrl + "&Refresh=true";
    }
    // Closing fallback, reached by unknown actions and by successful prepare-to-remove, clear and
    // cancel clear. It opens the disk-information page without Refresh, or the virtual-disk member
    // page with BackTo.
    String strUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ADInfoWebPlugin&ControllerOID=" + controllerOID + "&EnclosureOID=" + enclosureOID + "&ControllerName=" + controllerName + "&ChannelOID=" + channelOID + "&help=adprin";
    if ((vdMemberPage != null) && (vdMemberPage.equals("true")))
    {
      strUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin&ControllerOID=" + controllerOID + "&VirtualDiskOID=" + virtualDiskOID + "&ControllerName=" + controllerName + "&VirtualDiskName=" + virtualDiskName + "&RaidLayout=" + raidLayout + "&BackTo=" + backTo + "&help=adprin";
    }
    return strUrl;
  }
  
  /**
   * Returns url unchanged when its path part looks relative, else fallback. Only the text before
   * the first '?' or '#' is examined, so query characters never cause a rejection. The path is
   * rejected if it contains a control character or a backslash, starts with "//", or has a colon
   * before its first slash.
   */
  private static String localUrl(String url, String fallback)
  {
    // Trimming affects only the checks; on success the original url is returned, surrounding
    // spaces included.
    String target = url.trim();
    int end = target.length();
    int query = target.indexOf('?');
    if (query >= 0) {
      end = query;
    }
    // A '#' ends the path only if it comes before the '?'. For "a/b#c?d", query is 5 and fragment
    // is 3, so the path is "a/b".
    int fragment = target.indexOf('#');
    if ((fragment >= 0) && (fragment < end)) {
      end = fragment;
    }
    String path = target.substring(0, end);
    // Any character below ' ' (tab, newline and the other control codes) or a backslash anywhere
    // in the path returns the fallback.
    for (int i = 0; i < path.length(); i++)
    {
      char c = path.charAt(i);
      if ((c < ' ') || (c == '\\')) {
        return fallback;
      }
    }
    int colon = path.indexOf(':');
    int slash = path.indexOf('/');
    if ((path.startsWith("//")) || ((colon >= 0) && ((slash < 0) || (colon < slash)))) {
      return fallback;
    }
    return url;
  }
}
