/*
 * Handles the controller action form. setDataFromForm reads the Action parameter and walks one
 * long if/else chain. Each branch builds a String array of name=value arguments whose first entry
 * names the omacmd to run, adds request information through OMSMUtils.AddInfoToargv, sends it with
 * sendCmdToDA to "ssda" and hands the output to CheckForError. A non-null URL from CheckForError
 * is returned at once; otherwise the branch picks the next page, either returning it directly or
 * storing it in resultStr and falling through to a shared tail that replaces &amp; with &. The
 * encryption-key branch runs under this instance's monitor and masks passphrases before printing
 * its arguments, while the other overridden methods return fixed values.
 */
package com.selnenia.sm.webplugins;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
*	Controller Execution Adaptor Plugin
*
*/

public class ControllerExecWebPlugin extends OMSMSubmitWebPlugin {
    /**
     * Reports a fixed required-rights value of 1 for every request; nothing here inspects the user
     * or the request.
     */
    @Override
    public int getRequiredUserRights() 
    { 
    	return 1;
    }
   
    /**
     * Returns the fixed help context name Contrl whatever the request holds.
     */
    @Override
    public String getHelpContextName(HttpServletRequest request) 
	{
	    return "Contrl";
	}
    
    /**
     * Yields no XML; this plugin does its work in setDataFromForm and answers with a URL instead.
     */
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		return null;
	}
	
    
    /**
     * Runs the action named by the Action parameter against the controller in ControllerOID and
     * returns the relative URL of the next page. Action must be present, since the first
     * comparison calls equals on it and a missing parameter throws NullPointerException. Unknown
     * actions reach the final else, which feeds CheckForError a fixed status so they get the same
     * error handling as a failed command.
     */
    @Override
    public String setDataFromForm(HttpServletRequest request) {
	// Empty prefix; only the convertRAIDtoNonRAID branch prepends it to the command output, which
	// therefore reaches CheckForError unchanged.
	String outputPrefix = "";
	_logger.write(9, "OMSM: " + this.getClass().getName() + ": Retrieving parameters passed into webplugin");
	//retrieve data from FORM
	String ControllerOid = request.getParameter("ControllerOID");
	String ControllerName = request.getParameter("ControllerName");
	//page returned when an action sets no other one
	String resultStr = "./DataArea?plugin=com.selnenia.sm.webplugins.ControllerInfoWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&help=cnprin";
	String Action = request.getParameter("Action");
	String back = request.getParameter("BackTo");
	// Plugin argument handed to CheckForError by most branches; the reset and rate branches pass
	// fixed plugin class names instead.
	String OrigUrl = request.getParameter("OrigUrl"); 
    _logger.write(9, "OMSM: " + this.getClass().getName() + ": ControllerOID = " + ControllerOid + ", ControllerName = " + ControllerName);
	_logger.write(9, "OMSM: " + this.getClass().getName() + ": Action = " + Action);
	
			// Each branch compares the whole Action string, so numeric codes are matched as text
			// and must arrive exactly as written, with no padding, sign or spaces.
			if (Action.equals("resetconf"))
			{
				// Argument strings use name=value form; argv[0] carries the command and is also
				// the label passed to CheckForError.
				String argv[] = {
						"omacmd=setCntrlResetConfig",	
						"ControllerOID=" + ControllerOid,
				};
				
				//Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				
				//the error page is not used here
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.ControllerInfoWebPlugin", ControllerOid);
				//create link to previous page
				try
				{
					// Cleared before the call so that, if CreateLinkToPreviousPage throws and the
					// empty catch swallows it, an empty string is returned instead of the
					// controller-info URL.
					resultStr = "";
					resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
			      }
				catch(Exception e)
			      	{}
				// Returns directly, bypassing the shared tail, so no &amp; replacement is applied
				// to this link.
				return resultStr;
				
			}//end else if (Action.equals("resetconf"))
			else if (Action.equals("resetconfforce"))
			{
				// Same command as resetconf with Force=1 added as a third argument.
				String argv[] = {
						"omacmd=setCntrlResetConfig",	
						"ControllerOID=" + ControllerOid,
						"Force=1"
				};
				
				//Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				
				//Parse the result - did we have any errors?
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.ControllerInfoWebPlugin", ControllerOid);
				// A non-null URL means CheckForError found an error in the output; it becomes the
				// next page as it stands.
				if (tmpUrl != null) return tmpUrl;
				
				//create link to previous page
				try
				{
					// Cleared first for the same reason as in resetconf: a swallowed exception
					// leaves an empty result rather than the default URL.
					resultStr = "";
					resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
			      }
				catch(Exception e)
			      	{}
				// Early return; the shared tail at the end of the method is skipped.
				return resultStr;
			}
			else if (Action.equals("rebuildrate"))
			{
				// The rate comes from the rbldrate field, not newrate as in the other rate
				// branches, and is sent unchecked; a missing field becomes the text
				// RebuildRate=null through string concatenation.
				String rate = request.getParameter("rbldrate");
				
				// Example: rbldrate=30 on controller 2 gives {omacmd=setCntrlRebuildRate,
				// ControllerOID=2, RebuildRate=30}.
				String argv[] = {
						"omacmd=setCntrlRebuildRate",	
						"ControllerOID=" + ControllerOid,
						"RebuildRate=" + rate,
				};

	            //Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				//Parse the result - did we have any errors?
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.SetRebuildRateWebPlugin", ControllerOid);
				// On success the last page is stored and the chain falls through to the shared
				// tail, which replaces &amp; and returns it.
				if (tmpUrl != null) return tmpUrl;

				//create link to previous page - in this case controller info
				resultStr = OMSMUtils.getLastPage(request);
			}
			else if (Action.equals("bgirate"))
			{
				// The three remaining rate branches share the newrate field and the
				// SetCtrlRateAttribWebPlugin error target, differing only in command name and
				// AttribType.
				String rate = request.getParameter("newrate");
				
				// Example: newrate=30 on controller 2 gives {omacmd=setCntrlBGIRate,
				// ControllerOID=2, Rate=30, AttribType=1}.
				String argv[] = {
						"omacmd=setCntrlBGIRate",	
						"ControllerOID=" + ControllerOid,
						"Rate=" + rate,
						"AttribType=1",
				};
						
	            //Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				//Parse the result - did we have any errors?
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.SetCtrlRateAttribWebPlugin", ControllerOid);
				if (tmpUrl != null) return tmpUrl;
				
				//create link to previous page - in this case controller info
				resultStr = OMSMUtils.getLastPage(request);
			}
			else if (Action.equals("checkconsistencyrate"))
			{
				String rate = request.getParameter("newrate");
				
				// AttribType here is 4, against 1 for BGI and 3 for reconstruct; the numbers are
				// sent as fixed text alongside the rate.
				String argv[] = {
						"omacmd=setCntrlCheckConsistencyRate",	
						"ControllerOID=" + ControllerOid,
						"Rate=" + rate,
						"AttribType=4",
				};
						
	            //Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				//Parse the result - did we have any errors?
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.SetCtrlRateAttribWebPlugin", ControllerOid);
				if (tmpUrl != null) return tmpUrl;
				
				//create link to previous page - in this case controller info
				resultStr = OMSMUtils.getLastPage(request);
			}
			else if (Action.equals("reconstructrate"))
			{
				String rate = request.getParameter("newrate");
				
				// Same newrate field as the BGI and consistency branches, sent with AttribType=3.
				String argv[] = {
						"omacmd=setCntrlReconstructRate",	
						"ControllerOID=" + ControllerOid,
						"Rate=" + rate,
						"AttribType=3",
				};
						
	            //Pass the command to SM DA and retrieve output text string
				String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
				//Parse the result - did we have any errors?
				String tmpUrl = CheckForError(request, argv[0], cmdOutput, "com.selnenia.sm.webplugins.SetCtrlRateAttribWebPlugin", ControllerOid);
				if (tmpUrl != null) return tmpUrl;
				
				//create link to previous page - in this case controller info
				resultStr = OMSMUtils.getLastPage(request);
			}
            else if (Action.equals("8388608"))
            {
                // Clear-foreign-config request with a fixed Property=6; from here on, every branch
                // passes OrigUrl as the plugin argument to CheckForError.
                String argv[] = {
                        "omacmd=setCntrlClearForeignConfig",    
                        "ControllerOID=" + ControllerOid,
                        "Property=6",
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                try
                {
                    // Reset before the call so a thrown exception yields an empty string; the link
                    // is then returned without passing through the shared tail.
                    resultStr = "";
                    resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
                }
                catch(Exception e)
                    {}
               return resultStr;

            }//end if (Action.equals("8388608"))
            else if (Action.equals("16777216"))
            {
                // Differs from the clear request only in command name and Property=7.
                String argv[] = {
                        "omacmd=setCntrlImportForeignConfig",    
                        "ControllerOID=" + ControllerOid,
                        "Property=7",
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                try
                {
                    resultStr = "";
                    resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
                }
                catch(Exception e)
                    {}
               return resultStr;

            }//end if (Action.equals("16777216"))
			else if (Action.equals("33554432"))
            {
                // Forced import uses Property=15; on success it also logs the return URL at level
                // 9 before returning it directly.
                String argv[] = {
                        "omacmd=setCntrlForcedImportForeignConfig",    
                        "ControllerOID=" + ControllerOid,
                        "Property=15",
                };
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                //create link to previous page
                try
                {
                    resultStr = "";
                    resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
                    _logger.write(9, "OMSM: " + this.getClass().getName() + ": returnUrl = " + resultStr);
                }
                catch(Exception e){}
               return resultStr;

            }//end if (Action.equals("33554432"))
            else if (Action.equals("2097152"))
            {
                // Patrol-read start and stop use Property=11 and 12 and both fall through to the
                // shared tail with the last page.
                String argv[] = {
                        "omacmd=setCntrlPatrolReadStart",    
                        "ControllerOID=" + ControllerOid,
                        "Property=11",
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                resultStr = OMSMUtils.getLastPage(request);
            }
            else if (Action.equals("4194304"))
            {
                String argv[] = {
                        "omacmd=setCntrlPatrolReadStop",    
                        "ControllerOID=" + ControllerOid,
                        "Property=12",
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                resultStr = OMSMUtils.getLastPage(request);
            }
            else if (Action.equals("2147483656"))
            {
                        // The new mode comes from the Mode field and is sent as ControllerMode;
                        // the 1048576 branch reads the same field name for a different argument.
                        String ControllerMode = request.getParameter("Mode");
                        String argv[] = {
                            "omacmd=setCntrlMode",
                            "ControllerOID=" + ControllerOid,
                            "ControllerMode=" + ControllerMode,
                        };
                        
                        //Pass the command to SM DA and retrieve output text string
                        String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                        
                        String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                        if (tmpUrl != null) return tmpUrl;
                        
                        //create link to previous page
                        resultStr = OMSMUtils.getLastPage(request);
            }//end if (Action.equals("2147483656"))
            else if (Action.equals("2147483664"))
            {
                // Auto-config sends only the command and controller; nothing else is read from the
                // form.
                String argv[] = {
                        "omacmd=setCntrlAutoConfig",    
                        "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                resultStr = OMSMUtils.getLastPage(request);
            }//end if (Action.equals("2147483664"))
            else if (Action.equals("1048576"))
            {
                        // Same Mode field as the 2147483656 branch, sent here as PatrolReadMode.
                        String PatrolReadMode = request.getParameter("Mode");
                        
                        String argv[] = {
                            "omacmd=setCntrlPatrolReadMode",
                            "ControllerOID=" + ControllerOid,
                            "PatrolReadMode=" + PatrolReadMode,
                        };
                        
                        //Pass the command to SM DA and retrieve output text string
                        String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                        
                        String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                        if (tmpUrl != null) return tmpUrl;
                        
                        //create link to previous page
                        resultStr = OMSMUtils.getLastPage(request);
                        }// end if (Action.equals("1048576"))
            else if (Action.equals("1"))
            {
                // Rescan needs only the controller OID and returns to the last page through the
                // shared tail.
                String argv[] = {
                        "omacmd=setCntrlRescan",    
                        "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                
                //create link to previous page
                resultStr = OMSMUtils.getLastPage(request);
            }//end if (Action.equals("1"))
            else if (Action.equals("268435456"))
            {
                //Pass the command to SM DA and retrieve output text string
                String argv[] = {
                    "omacmd=setCntrlDiscardPinnedCache",    
                    "ControllerOID=" + ControllerOid,
                    "forcepinnedcachediscard=1",
                };
                // forcepinnedcachediscard=1 is always part of this command; the branch has no
                // variant without it.
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;
                // Like the foreign-config branches, the success page is the previous-page link,
                // cleared first and returned directly.
                try
                {
                    resultStr = "";
                    resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
                }
                catch(Exception e)
                    {}
               return resultStr;
            }
            else if (Action.equals("flush"))
            {
                //Pass the command to SM DA and retrieve output text string
                String argv[] = new String[3];
                argv[0] = "omacmd=setCntrlFlush";
                argv[1] = "ControllerOID=" + ControllerOid;
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                // On success no page is assigned, so the method ends with the controller-info URL
                // built at the start; pauseio and resumeio behave the same way.
                if (tmpUrl != null) return tmpUrl;                
            }// Flush  
            else if (Action.equals("pauseio"))
            {
                String argv[] = {
                    "omacmd=setCntrlPauseIO",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
            }// PauseIO
            else if (Action.equals("resumeio"))
            {
                String argv[] = {
                    "omacmd=setCntrlResumeIO",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
            }// ResumeIO 
            else if (Action.equals("4"))
            {
                // The four alarm branches (enable, disable, quiet, test) share this shape and
                // build their success page with CreateReturnLink, passing the controller OID, the
                // logger, this class name and true.
                String argv[] = {
                    "omacmd=setCntrlEnableAlarm",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                // The return link then passes through the shared tail's &amp; replacement before
                // being returned.
                resultStr = OMSMUtils.CreateReturnLink(request, ControllerOid, _logger, this.getClass().getName(), true);
            }// Enable Alarm  
            else if (Action.equals("8"))
            {
                String argv[] = {
                    "omacmd=setCntrlDisableAlarm",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                resultStr = OMSMUtils.CreateReturnLink(request, ControllerOid, _logger, this.getClass().getName(), true);
            }// Disable Alarm   
            else if (Action.equals("16"))
            {
                String argv[] = {
                    "omacmd=setCntrlQuietAlarm",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                resultStr = OMSMUtils.CreateReturnLink(request, ControllerOid, _logger, this.getClass().getName(), true);
            }// Mute Alarm  
            else if (Action.equals("2048"))
            {
                String argv[] = {
                    "omacmd=setCntrlTestAlarm",
                    "ControllerOID=" + ControllerOid,
                };
                
                //Pass the command to SM DA and retrieve output text string
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                resultStr = OMSMUtils.CreateReturnLink(request, ControllerOid, _logger, this.getClass().getName(), true);
            } //Test alarm
            else if (Action.equals("exportlog"))
            {
                //Pass the command to SM DA and retrieve output text string
                String argv[] = {
                    "omacmd=setCntrlExportLog",
                    "ControllerOID=" + ControllerOid,
                };
                
                // Export-log and battery-recondition both return to the last page through the
                // shared tail.
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                resultStr = OMSMUtils.getLastPage(request); 
            } // Export log
            else if (Action.equals("recondition"))
            {
                //Pass the command to SM DA and retrieve output text string
                String argv[] = {
                    "omacmd=setCntrlReconditionBattery",
                    "ControllerOID=" + ControllerOid,
                };
                
                String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                
                String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                if (tmpUrl != null) return tmpUrl;                
                resultStr = OMSMUtils.getLastPage(request); 
            } // Reconditioning battery
            else if (Action.equals("67108864"))
            {
                        // Reads eleven form fields for the change-properties command; each is sent
                        // as given, and a missing one is sent as name=null because string
                        // concatenation renders null that way.
                        String RebuildRate = request.getParameter("rbldrate");
                        String BgiRate = request.getParameter("bgirate");
                        String CheckConsistencyRate = request.getParameter("checkconsistencyrate");
                        String ReconstructRate = request.getParameter("reconstructrate");
                        String AbortCheckConsistency = request.getParameter("abortcc");
                        String EnableCopyback = request.getParameter("copyback");
                        String LoadBalance = request.getParameter("loadbalance");
                        String AutoReplaceOnPredictiveFailure = request.getParameter("smarterrordisk");
                        String clearredundantpath = request.getParameter("clearmultipath");
                        String PersistentHotSpare = request.getParameter("persistenths");
                        String DiskCachePolicy = request.getParameter("diskcachepolicy");
                        
                        // Sized for the command, the OID and the eleven properties: 2 + 11 = 13
                        // slots, filled in order by i++ so i ends at 13.
                        String argv[] = new String[13];
                        int i=0;
                        argv[i++] = "omacmd=setCntrlChangeProperties";
                        argv[i++] = "ControllerOID=" + ControllerOid;
                        argv[i++] = "RebuildRate=" + RebuildRate;
                        argv[i++] = "BGIRate=" + BgiRate;
                        argv[i++] = "CheckConsistencyRate=" + CheckConsistencyRate;
                        argv[i++] = "ReconstructRate=" + ReconstructRate;
                        argv[i++] = "AbortCheckConsistencyOnError=" + AbortCheckConsistency;
                        argv[i++] = "Copyback=" + EnableCopyback;
                        argv[i++] = "Loadbalance=" + LoadBalance;
                        // Argument names differ from field names: smarterrordisk is sent as
                        // AutoCopybackOnPredictiveFailure, and persistenths below as
                        // PersistentHotSlot.
                        argv[i++] = "AutoCopybackOnPredictiveFailure=" + AutoReplaceOnPredictiveFailure;
                        argv[i++] = "clearredundantpath=" + clearredundantpath;
                        argv[i++] = "PersistentHotSlot=" + PersistentHotSpare;
                        argv[i++] = "DiskWriteCache=" + DiskCachePolicy;
                            
                        //Pass the command to SM DA and retrieve output text string
                        String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                       
                        String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                        if (tmpUrl != null) {
                        // Prints the error URL to standard output; the next line then returns it.
                        System.out.println("Error:change:"+tmpUrl);
                        }
                        if (tmpUrl != null) return tmpUrl;
                        
                        //create link to previous page
                        resultStr = OMSMUtils.getLastPage(request);
            } //end if (Action.equals("67108864"))
            else if (Action.equals("2147483648"))
            {
                        
                                    // UnconfigDrives and UnconfigHotspares are always sent;
                                    // ConfigDrives and idlec decide which argument set is built,
                                    // and SpindownTimeInterval adds a final SpinDownTime argument
                                    // when present.
                                    String DisksSpinDownUnconfigured = request.getParameter("UnconfigDrives");
                                    String DisksSpinDownHotspare = request.getParameter("UnconfigHotspares");
                                    String SpinDownTimeInterval = request.getParameter("SpindownTimeInterval");
                                    //T10
                                    String DisksSpinDownConfiguredDrive = request.getParameter("ConfigDrives");
                                    String idleCheck = request.getParameter("idlec");
                                    String StartTime = request.getParameter("StartTime");
                                    String EndTimeMinutes = request.getParameter("EndTimeMinutes");
                                    String QOSEnableFlag = request.getParameter("QOSEnableFlag");
                        
                        
                        // Left null until one of the two size choices below allocates it; i counts
                        // the filled slots.
                        String[] argv= null;
                        int i = 0;
                        
                        // Full set when both ConfigDrives and idlec are present, otherwise the
                        // short set of four or five arguments.
                        if(DisksSpinDownConfiguredDrive != null && idleCheck != null)
                        {
                        // True when no interval was sent; that case drops SpinDownTime and sizes
                        // the array one smaller. Example: an interval gives 10 slots, 9 fixed plus
                        // SpinDownTime; none gives 9.
                        boolean UseSpindownTime = (SpinDownTimeInterval == null);
                        
                        argv = new String[UseSpindownTime?9:10];
                        argv[i++] = "omacmd=setCntrlChangeProperties";
                        argv[i++] = "ControllerOID=" + ControllerOid;
                        argv[i++] = "SpinDownUnconfigured=" + DisksSpinDownUnconfigured;
                        argv[i++] = "SpinDownHotspare=" + DisksSpinDownHotspare;
                        argv[i++] = "SpinDownConfiguredDrive=" + DisksSpinDownConfiguredDrive;
                        argv[i++] = "DefaultVDPSPolicyT10=" + idleCheck;
                        // StartTime and EndTimeMinutes are sent under the names DisableLDPSTime
                        // and DisableLDPSInterval.
                        argv[i++] = "DisableLDPSTime=" + StartTime;
                        argv[i++] = "DisableLDPSInterval=" + EndTimeMinutes;
                            argv[i++] = "QOSEnableFlag=" + QOSEnableFlag;
                        
                        if (!UseSpindownTime)
                            argv[i++] = "SpinDownTime=" + SpinDownTimeInterval;
                        }
                        else
                        {
                            boolean UseSpindownTime = (SpinDownTimeInterval == null);
                        
                        // Example: with an interval, 5 slots hold command, OID, both spin-down
                        // flags and SpinDownTime; without one, 4.
                        argv = new String[UseSpindownTime?4:5];
                        argv[i++] = "omacmd=setCntrlChangeProperties";
                        argv[i++] = "ControllerOID=" + ControllerOid;
                        argv[i++] = "SpinDownUnconfigured=" + DisksSpinDownUnconfigured;
                        argv[i++] = "SpinDownHotspare=" + DisksSpinDownHotspare;
                         
                        if (!UseSpindownTime)
                            argv[i++] = "SpinDownTime=" + SpinDownTimeInterval;
                        }
                        
                        
                        //Pass the command to SM DA and retrieve output text string
                        String cmdOutput = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                        
                        String tmpUrl = CheckForError(request, argv[0], cmdOutput, OrigUrl, ControllerOid);
                        if (tmpUrl != null) return tmpUrl;
                        
                        //create link to previous page
                        resultStr = OMSMUtils.getLastPage(request);
                        // This branch returns its own result, so it repeats the shared tail's
                        // &amp; to & replacement here; a null last page is returned as null.
                        if(resultStr != null) resultStr = resultStr.replaceAll("&amp;", "&");
                        return resultStr;
            } //end if (Action.equals("2147483648"))
           else if(Action.equals("1073741824")){
                // Key-management action: reads the key identifier, SAS address, passphrases and
                // scenario fields, then builds a setCntrlSecurityKey command whose arguments
                // depend on RekeyFlag, EncryptionKeyScenario and NewEncryptionMode.
                String SecurityKeyId = request.getParameter("SecurityKeyIdentifier");
                // Identifier and passphrase values pass through EscapeSpecialCharacters before
                // being placed into name=value arguments; RekeyFlag, scenario and mode are used as
                // received.
                SecurityKeyId = OMSMUtils.EscapeSpecialCharacters(SecurityKeyId);
                String strSASAddress = request.getParameter("SASAddress");
                String strCtrlmode=null;
                String escrowValue;
                // getParameter returns null for a missing field, and the escrow checks below treat
                // null like any value other than 1, so escrow=no is sent.
                try{
                escrowValue = request.getParameter("EscrowOption");
                }
                catch(Exception e)
                {
                    escrowValue="no";
                    _logger.write(9, "OMSM: " + this.getClass().getName() + ":No escrow option recieved, default set to no");
                }

                 _logger.write(9, "OMSM: " + this.getClass().getName() + ": Managing Encryption Key"); 
                 String Passphrase = request.getParameter("Passphrase");
                 Passphrase = OMSMUtils.EscapeSpecialCharacters(Passphrase);
                 
                 String rekeyFlag = request.getParameter("RekeyFlag");
                 
                 String CurrentPassphrase = request.getParameter("CurrentPassphrase");
                 CurrentPassphrase = OMSMUtils.EscapeSpecialCharacters(CurrentPassphrase);
                 
                 String ldktodkmKeyIdentifier = request.getParameter("LKMToDKMCurrentKeyIdentifier");
                 ldktodkmKeyIdentifier = OMSMUtils.EscapeSpecialCharacters(ldktodkmKeyIdentifier);
                 
                 String ldktodkmPassphrase = request.getParameter("LKMToDKMCurrentPassphrase");
                 ldktodkmPassphrase = OMSMUtils.EscapeSpecialCharacters(ldktodkmPassphrase);
                 
                 // Scenario and mode are compared with equals later, so they must be present
                 // whenever the chosen RekeyFlag path reads them.
                 String EncryptionKeyScenario= request.getParameter("EncryptionKeyScenario");
                 String newEncryptionMode = request.getParameter("NewEncryptionMode");
                 // Starts as a three-slot array; the RekeyFlag cases below replace it with one
                 // sized for the arguments they add, and i counts filled slots.
                 String argv[] = new String[3]; 
                 int i = 0;
                 int selector = 1;
                 String pathkeyFile = null;
                 File keyFile = null;
                 File keyFileBK = null;
                 FileChannel channel = null;
                 FileLock lock = null;
                 String fileData = "";
                 InputStream is = null;
                 ByteBuffer byteBuffer = null;
                
                 int availRand = new Random().nextInt(100);
                 // Holds this plugin instance's monitor for the whole key step, so concurrent key
                 // requests to the same instance run one at a time.
                 synchronized (this) {
                     {
                        try
                        {
                            // RekeyFlag must be present: equals is called on it directly, and a
                            // NullPointerException here is swallowed by the outer catch, so the
                            // method returns the controller-info URL.
                            if (!rekeyFlag.equals("0")) 
                            {
                                if(pathkeyFile != null)  
                                {
                                    
                                     try
                                        { 
                                            keyFile = new File(pathkeyFile);
                                            selector = OMSMUtils.CheckIfFileValid(keyFile);
                                        }
                                     catch(Exception e)
                                        {
                                            selector = -2;
                                        }                    
                                    if(selector>=0)
                                    {  
                                        byte[] buffer = new byte[1024];
                                        int len;
                                        OutputStream out = null;
                                        try 
                                            {
                                                keyFileBK = new File(pathkeyFile+"_"+Integer.toString(availRand)+"_bkup.xml");
                                                keyFileBK.createNewFile();
                                                is = new FileInputStream(keyFile);
                                                out = new FileOutputStream(keyFileBK);
                                                while ((len = is.read(buffer)) > 0) 
                                                  {
                                                      out.write(buffer, 0, len);
                                                  }
                                                is.close();
                                                out.close();
                                                keyFileBK = OMSMUtils.AppendToFile(strSASAddress,SecurityKeyId,Passphrase,keyFileBK);
                                            }
                                            catch(Exception e)
                                            {
                                                keyFileBK.delete();
                                                selector = -2;
                                                System.out.println("Exception: File is not found"+e);
                                                try
                                                {
                                                    if(out != null)
                                                    out.close();
                                                }
                                                catch(Exception ee)
                                                {
                                                   
                                                }
                                                if(is != null)
                                                is.close(); 
                                            }
                                    }
                                    if(selector == 1)
                                    {
                                        try
                                        {
                                            channel = new RandomAccessFile(keyFile, "rw").getChannel();
                                            try
                                            {
                                                lock = channel.lock();
                                            }
                                            catch(Exception e)
                                            {
                                                selector = -7;
                                                try
                                                {
                                                    if (lock != null)
                                                    lock.release(); 
                                                }
                                                catch(Exception ee)
                                                {}
                                                try{if(channel != null)channel.close();
                                               } catch(Exception t){} 
                                               System.out.println("Exception : File not accessible"+e);
                                            }                                        
                                        }
                                        catch(Exception e)
                                        {
                                            selector = -5;
                                            try{if(channel != null)channel.close();} catch(Exception ee){}
                                            System.out.println("Exception : No write Permission"+e);
                                        }
                                    }
                                    if (selector < 0)
                                    {
                                        return  "./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&ErrorCode=" + selector + "&Refresh=true";
                                    }
                                } 
                            } 
                            
                            // RekeyFlag 1 creates a key. Scenario 0 gives 6 slots: three common
                            // arguments, key id, passphrase and escrow. Scenario 1 with mode 1
                            // gives 6: common, key id, passphrase and SecurityMode. Any other
                            // non-zero scenario gives 4: common plus SecurityMode.
                            if(rekeyFlag.equals("1"))
                            {
                            _logger.write(9, "OMSM: " + this.getClass().getName() + ": Creating Encryption Key");
                            _logger.write(9, "OMSM: " + this.getClass().getName() + ": EncryptionKeyScenario :" +EncryptionKeyScenario);
                            if(EncryptionKeyScenario.equals("0"))
                                {
                                    String argv0[] = new String[6]; 
                                    argv = argv0;
                                }
                             else if(EncryptionKeyScenario.equals("1")&& newEncryptionMode.equals("1"))
                             {
                                String argv0[] = new String[6]; 
                                argv = argv0;
                             }
                             else if(!EncryptionKeyScenario.equals("0")){
                                String argv0[] = new String[4]; 
                                argv = argv0;
                                 }
                            // The three common arguments come first on each of the four RekeyFlag
                            // paths, so argv[0] names setCntrlSecurityKey for CheckForError.
                            argv[i++] = "omacmd=setCntrlSecurityKey";
                            argv[i++] = "ControllerOID=" + ControllerOid;
                            argv[i++] = "RekeyFlag=" + rekeyFlag;
                            if(EncryptionKeyScenario.equals("0"))
                            {
                                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                                argv[i++] = "Passphrase=" + Passphrase;
                                // Only EscrowOption=1 sends escrow=yes; null or any other value
                                // sends escrow=no.
                                if(escrowValue!= null && escrowValue.equals("1")){
                                argv[i++] = "escrow=yes";}
                                else{
                                argv[i++] = "escrow=no";
                                }
                            }
                            // Scenario 1 with mode 1 gets key id and passphrase here and
                            // SecurityMode from the next check, filling all 6 slots.
                            if(EncryptionKeyScenario.equals("1")&& newEncryptionMode.equals("1"))
                            {
                                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                                argv[i++] = "Passphrase=" + Passphrase;
                            }
                             // Example: scenario 2 under RekeyFlag 1 allocates 4 slots and fills
                             // the fourth with SecurityMode=<mode>.
                             if(!EncryptionKeyScenario.equals("0")){
                                argv[i++] = "SecurityMode=" + newEncryptionMode;
                            } }
                            // RekeyFlag 2 changes a key. The checks are separate ifs, but their
                            // scenario and mode pairs exclude each other, so at most one
                            // allocation and one fill apply. Sizes: scenario 4 gives 7, scenario 2
                            // with mode 1 gives 7, scenario 2 with mode 2 gives 5, scenario 3 with
                            // mode 1 gives 6, and scenario 3 with mode 2 gives 4.
                            if(rekeyFlag.equals("2"))
                            {
                                _logger.write(9, "OMSM: " + this.getClass().getName() + ": Changing Encryption Key");
                                _logger.write(9, "OMSM: " + this.getClass().getName() + ": EncryptionKeyScenario :" +EncryptionKeyScenario);
                                if(EncryptionKeyScenario.equals("4"))
                                {
                                    String argv0[] = new String[7]; 
                                    argv = argv0;
                                }
                                if(EncryptionKeyScenario.equals("2")&& newEncryptionMode.equals("1"))
                             {
                                String argv0[] = new String[7]; 
                                argv = argv0;
                             } 
                             if(EncryptionKeyScenario.equals("2")&& newEncryptionMode.equals("2"))
                             {
                                String argv0[] = new String[5]; 
                                argv = argv0;
                             } if(EncryptionKeyScenario.equals("3")&& newEncryptionMode.equals("1"))
                             {
                                String argv0[] = new String[6]; 
                                argv = argv0;
                             }
                             if(EncryptionKeyScenario.equals("3")&& newEncryptionMode.equals("2"))
                             {
                                String argv0[] = new String[4]; 
                                argv = argv0;
                             }
                            
                        
                            argv[i++] = "omacmd=setCntrlSecurityKey";
                            argv[i++] = "ControllerOID=" + ControllerOid;
                            argv[i++] = "RekeyFlag=" + rekeyFlag;
                            // Scenario 4 adds key id, new passphrase, CurrentPassphrase as
                            // OldPassphrase and the escrow choice: 3 + 4 = 7.
                            if(EncryptionKeyScenario.equals("4"))
                            {
                                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                                argv[i++] = "Passphrase=" + Passphrase;
                                argv[i++] = "OldPassphrase=" + CurrentPassphrase;
                                if(escrowValue!= null && escrowValue.equals("1")){
                                argv[i++] = "escrow=yes";}
                                else{
                                argv[i++] = "escrow=no";
                                }
                            }
                            if(EncryptionKeyScenario.equals("2")&& newEncryptionMode.equals("1"))
                             {
                                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                                argv[i++] = "Passphrase=" + Passphrase;
                                argv[i++] = "OldPassphrase=" + CurrentPassphrase;
                                argv[i++] =  "SecurityMode=" + newEncryptionMode;    
                             }
                             if(EncryptionKeyScenario.equals("2")&& newEncryptionMode.equals("2"))
                             {
                                // Here the old passphrase comes from the LKMToDKMCurrentPassphrase
                                // field rather than CurrentPassphrase, giving 3 + 2 = 5 arguments.
                                argv[i++] = "OldPassphrase=" + ldktodkmPassphrase;
                                argv[i++] =  "SecurityMode=" + newEncryptionMode;  
                             }
                             if(EncryptionKeyScenario.equals("3")&& newEncryptionMode.equals("1"))
                             {
                                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                                argv[i++] = "Passphrase=" + Passphrase;
                                argv[i++] =  "SecurityMode=" + newEncryptionMode;
                             }
                             // Only the mode is added, giving 4 arguments.
                             if(EncryptionKeyScenario.equals("3")&& newEncryptionMode.equals("2"))
                             {
                                argv[i++] =  "SecurityMode=" + newEncryptionMode;
                             }
                            }
                             // RekeyFlag 0 deletes the key with just the three common arguments.
                             if(rekeyFlag.equals("0"))
                             {
                                 _logger.write(9, "OMSM: " + this.getClass().getName() + ": Deleting Encryption Key");
                                 _logger.write(9, "OMSM: " + this.getClass().getName() + ": RekeyFlag :" +rekeyFlag);
                                 String argv0[] = new String[3]; 
                                 argv = argv0;
                                 argv[i++] = "omacmd=setCntrlSecurityKey";
                                 argv[i++] = "ControllerOID=" + ControllerOid;
                                 argv[i++] = "RekeyFlag=" + rekeyFlag;
                                 
                             }
                             
                            // RekeyFlag 4 sends the common arguments plus SecurityMode, four in
                            // all.
                            if(rekeyFlag.equals("4"))
                             {
                                 String argv0[] = new String[4]; 
                                 argv = argv0;
                                 argv[i++] = "omacmd=setCntrlSecurityKey";
                                 argv[i++] = "ControllerOID=" + ControllerOid;
                                 argv[i++] = "RekeyFlag=" + rekeyFlag;
                                 argv[i++] = "SecurityMode=" + newEncryptionMode;
                             }

                             // Prints every slot to standard output, including unfilled ones,
                             // which print as Command=null.
                             for(int commd = 0; commd < argv.length; commd++)
                             {
                                 //passphrase values are not written to the output
                                 String shownArg = argv[commd];
                                 if(shownArg != null && (shownArg.startsWith("Passphrase=") || shownArg.startsWith("OldPassphrase=")))
                                 {
                                     // Keeps the name and the equals sign and replaces the rest;
                                     // OldPassphrase=xyz prints as Command=OldPassphrase=****.
                                     shownArg = shownArg.substring(0, shownArg.indexOf('=') + 1) + "****";
                                 }
                                 System.out.println("Command="+shownArg);
                             }
                              System.out.println("command Length=\n" + argv.length);
                             String returnedResult = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                             System.out.println("\n\n\ncommand output=\n" + returnedResult);
                    
                             // An error URL ends the request early; before returning, the cleanup
                             // below removes any backup file and releases any lock and channel,
                             // ignoring failures.
                             String tmpUrl = CheckForError(request, argv[0], returnedResult, OrigUrl, ControllerOid);
                            if (tmpUrl !=  null)
                            {
                                try
                                {
                                    if(keyFileBK != null)
                                    keyFileBK.delete(); 
                                    if(lock != null)
                                    lock.release();
                                    if(channel != null)
                                    channel.close();
                                }
                                catch(Exception e)
                                {
                                    
                                } 
                                return tmpUrl;
                            }
                        if(!rekeyFlag.equals("0") && pathkeyFile != null)
                        {
                            try
                            {
                                {
                                    is = new FileInputStream(keyFileBK);
                                    DataInputStream in = new DataInputStream(is);
                                    BufferedReader br=new BufferedReader(new InputStreamReader(in));
                                    String strLine="";
                                    try 
                                    {
                                        while((strLine=br.readLine())!=null) 
                                        {
                                            fileData = fileData + strLine;
                                        }
                                      br.close();
                                      in.close();
                                      is.close();
                                    }
                                    catch(Exception e)
                                    {
                                        selector = -6;
                                        if(br != null)br.close();
                                        if(in != null)in.close();
                                        if(is != null)is.close();
                                    }
                                }
                                byteBuffer = ByteBuffer.wrap(fileData.getBytes());
                                     byte[] inBuffer = new byte[byteBuffer.remaining()];
                                     byteBuffer.get(inBuffer, 0, inBuffer.length);
                                     byteBuffer.clear();
                                     
                                     byte[] outBuffer = new byte[byteBuffer.capacity()];
                                     byteBuffer.get(outBuffer , 0, outBuffer.length);
                                     byteBuffer.flip();
                                if(channel != null)
                                {               
                                    channel.write(byteBuffer);
                                    channel.truncate(channel.position());
                                    if(lock != null)
                                    {
                                        lock.release();
                                    }
                                    channel.close();
                                }
                                if(keyFileBK != null)
                                keyFileBK.delete();
                            }
                            catch(Exception e)
                            {
                                selector = -6;
                                if(channel != null)channel.close();
                                System.out.println("Write to file not successfull:"+e);
                            } 
                                if(keyFileBK == null)
                                {
                                return  "./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&ErrorCode=" + selector;
                                }
                                }
                          // Success path: the previous-page link becomes the result, cleared first
                          // so a swallowed failure yields an empty string.
                          try
                          {  
                          resultStr = "";
                          resultStr = OMSMUtils.CreateLinkToPreviousPage(request, "true");
                          }
                          catch(Exception e)
                          {}
                        }
                        
                      catch(Exception e)
                      {
                            
                      }finally {
                        // Runs on every exit from the try, including the early error returns,
                        // releasing the lock and closing the channel when they are non-null;
                        // failures there are ignored.
                        try
                        {
                            if(lock != null)
                            {
                                  lock.release();
                                  }
                            }
                            catch(Exception e){}
                            try{if(channel != null)channel.close();} catch(Exception e){}
                          }
                        // Returned from inside the synchronized block, so the shared &amp;
                        // replacement at the end of the method is not applied.
                        return resultStr;
                    }
                      
                 
                 }
           }
            else if(Action.equals("536870912"))
            {
            // Unlock-foreign-drives request: key id and passphrase are escaped and sent in a fixed
            // four-argument command.
            String SecurityKeyId = request.getParameter("SecurityKeyId");
            SecurityKeyId = OMSMUtils.EscapeSpecialCharacters(SecurityKeyId);
            String Passphrase = request.getParameter("Passphrase");
            Passphrase = OMSMUtils.EscapeSpecialCharacters(Passphrase);
            
            String argv[] = new String[4]; 
                int i = 0;
                argv[i++] = "omacmd=setCntrlUnlockForeignDrives";
                argv[i++] = "ControllerOID=" + ControllerOid;
                argv[i++] = "SecurityKeyId=" + SecurityKeyId;
                argv[i++] = "Passphrase=" + Passphrase;
                String returnedResult = sendCmdToDA("ssda", new OMSMUtils().AddInfoToargv(request, argv));
                OMSMUtils commonMethods = new OMSMUtils();
                // Reads the SMStatus value from the command output; a positive status sends the
                // user to SEDForeignConfigWebPlugin with that code before CheckForError is
                // consulted.
                String smStatus = commonMethods.queryNodeNameValue(returnedResult, "SMStatus", 0);
                // parseInt throws NumberFormatException for a non-numeric status. Example:
                // SMStatus 5 returns ...&SEDErrorCode=5&Refresh=true, while 0 or a missing status
                // moves on to CheckForError.
                if(smStatus!=null && Integer.parseInt(smStatus) >0)
                {
                 return  "./DataArea?plugin=com.selnenia.sm.webplugins.SEDForeignConfigWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&SEDErrorCode=" + smStatus + "&Refresh=true";
                }
                    String tmpUrl = CheckForError(request, argv[0], returnedResult, OrigUrl, ControllerOid);
                    if (tmpUrl !=  null)
                    {
                        return tmpUrl;
                    }
                    // With no error the next page is the import preview for this controller, with
                    // Refresh=true.
                    return  "./DataArea?plugin=com.selnenia.sm.webplugins.ImportPreviewWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&Refresh=true";

            
        }
		else if(Action.equals("convertRAIDtoNonRAID"))
		{
			String DestinationDiskOID = request.getParameter("DestinationDiskOID");
			String convertOption = request.getParameter("convertOption");
			String argv[];
			System.out.println("Disks="+DestinationDiskOID);
			System.out.println("convertOption="+convertOption);
			String helpName=null;
			// convertOption 1 selects the NonRAID-to-RAID command and help name cntkctr; any other
			// value selects RAID-to-NonRAID with cntkctnr. A missing convertOption throws
			// NullPointerException here.
			if (convertOption.equals("1"))
			{	
				argv = new String[3]; 
				argv[0] = "omacmd=convertNonRAIDtoRAID";
				helpName = "cntkctr";
			}
			else
			{
				argv = new String[3]; 
				argv[0] = "omacmd=convertRAIDtoNonRAID";
				helpName = "cntkctnr";
			}							
			// DestinationDiskOID is sent as one ArrayDiskOID argument, exactly as received.
			argv[1] = "ArrayDiskOID=" + DestinationDiskOID;
			argv[2] = "ControllerOID=" + ControllerOid;

			String fullArgv[] = new OMSMUtils().AddInfoToargv(request, argv);
			System.out.println("\n\n DA=\n\n");
			// Prints the base argv only, not fullArgv, so the printed list shows the three
			// arguments built here.
			for(int commd = 0; commd < argv.length; commd++)
            {
                System.out.println("Command="+argv[commd]);
            }
			String returnedResult = outputPrefix + sendCmdToDA("ssda", fullArgv);			
			System.out.println("Result of command=" + returnedResult);	

			String tmpUrl = CheckForError(request, argv[0], returnedResult, OrigUrl, ControllerOid);
		    if (tmpUrl !=  null)
		    {
		    	return tmpUrl;
		    }
		    else
		    {
		    	returnedResult = "";
		    	// Success leads to a summary page carrying the disk OIDs, the option and the
		    	// chosen help name; e.g. convertOption=1 gives ...&convertOption=1&help=cntkctr.
		    	tmpUrl = "./DataArea?plugin=com.selnenia.sm.webplugins.MultipleRaidtoNonRaidSummaryWebPlugin&ControllerOID=" + ControllerOid + "&ControllerName=" + ControllerName + "&DestinationDiskOID=" + DestinationDiskOID + "&convertOption=" + convertOption + "&help=" + helpName; 
		    	System.out.println("Controller exec exit="+tmpUrl);
		    	return tmpUrl;
		    }
		}
		 
        else
        {
            _logger.write(9, "OMSM: " + this.getClass().getName() + ": Action not implemented.");
            // Passes a fixed SMStatus 2052 document as the command output, with the label No
            // Action Called, so an unknown action goes through the same error handling as a failed
            // command; a null result leaves the default URL.
            String tmpUrl = CheckForError(request, "No Action Called", "<SMStatus>2052</SMStatus>", OrigUrl, ControllerOid);
            if (tmpUrl != null) return tmpUrl;                
        }
		// Shared tail for branches that did not return early: logs, then normalizes resultStr.
		_logger.write(9, "OMSM: " + this.getClass().getName() + ": Action executed. Checking for error status.");
		
		// Replaces every &amp; with & in the chosen URL, e.g. a&amp;b becomes a&b; the pattern has
		// no regex metacharacters, so replaceAll matches it literally. A null page is returned as
		// null.
		if(resultStr != null) resultStr = resultStr.replaceAll("&amp;", "&");
		return resultStr;
	}//end of setDataFromForm decl.
	
}
