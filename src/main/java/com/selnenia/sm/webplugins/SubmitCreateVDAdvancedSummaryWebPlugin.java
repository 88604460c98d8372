/*
 * Handles the submitted advanced summary form for creating a virtual disk and returns the URL the
 * caller should navigate to next. It reads the request parameters and asks the data agent about
 * the chosen disks. From the reply it builds a colon-separated nexus list and a comma-separated
 * channel/target list. When OutputFileName is given, it writes omconfig shell commands to
 * raidscript.txt under the install path, using getCLIControllerID for the controller argument;
 * otherwise it sends one create command to the data agent and checks its SMStatus. Failures yield
 * a HandleErrorWebPlugin URL; success yields OrigURL with extra parameters, or the express create
 * page when OrigURL is null.
 */
package com.selnenia.sm.webplugins;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class processes the user input of the
 * SubmitCreateVDAdvancedSummaryWebPlugin form.
 *
 * If there is an error, the user is redirected to HandleErrorWebPlugin.
 */
 
public class SubmitCreateVDAdvancedSummaryWebPlugin extends OMASubmitWebPlugin {
	/**
	 * Shared logger; level 9 is used for trace output here and level 1 for XML parser errors in
	 * getCLIControllerID.
	 */
	private static final OMALogging logger = OMALogging.getInstance();
	public SubmitCreateVDAdvancedSummaryWebPlugin(){
		logger.write(9, "Inside SubmitCreateVDAdvancedSummaryWebPlugin constructor");
	}
	/**
	 * Returns the fixed value 1 as the user-rights level this plugin requires.
	 */
	public int getRequiredUserRights() { 
		return 1; 
	}
    /**
     * Runs in a fixed order: read parameters, resolve IDList into NIDList and adisklist,
     * optionally swap IDList for NIDList, adjust Layout, then either write the script or send the
     * create command, and finally build the return URL. Each early return is an error URL.
     */
    public String setDataFromForm(HttpServletRequest request) {
		String ReadPolicy = "";
		String WritePolicy = "";
		String CachePolicy = "";
		String VDSize = "";
		String VDName = null;
		String DiskCachePolicy = "";
		String StripeSize = "";
		String ControllerOID = "";
		String ControllerName = "";
		String OutputFileName = "";
		String Rules = "";
		String ClearForeignConfigEnable = "";
		String HSDIDList = "";
		String IDList = "";
		String Layout = "";
		String Force = "";
        String OrigURL ="";
        String UseMaxSize = "";
        String CreateSecureVD = "";
		String IMStatus="";
		// Defaults to 0, so a missing SpanDisabled parameter leaves the Layout rewrite below
		// possible.
		int SpanDisabled = 0;
		String VdPIEnabled = "";
		String SpanLength = "";
		String SpanLengthList = "";
		String SpanDepth = "";
		String ManageSSC="";
				
        request.getSession(false);
        ControllerOID = request.getParameter("ControllerOID");
        ControllerName = request.getParameter("ControllerName");
        Layout = request.getParameter("Layout");
        VDSize = request.getParameter("VDSize");
        VDName = request.getParameter("VDName");
        ReadPolicy = request.getParameter("ReadPolicy");
        WritePolicy = request.getParameter("WritePolicy");
        CachePolicy = request.getParameter("CachePolicy");
        DiskCachePolicy = request.getParameter("DiskCachePolicy");
        StripeSize = request.getParameter("StripeSize");
        SpanLength = request.getParameter("SpanLength");
        IDList = request.getParameter("IDList");
        OrigURL = request.getParameter("OrigURL");
        ManageSSC = request.getParameter("ManageSSC");
		SpanLengthList = request.getParameter("SpanLengthList");
		SpanDepth =  request.getParameter("SpanDepth");

		OMACSUtil util = new OMACSUtil();
		String omaInstallPath = util.getOMAInstallPath();
		// Install path plus the platform separator plus the file name; for example, an install
		// path of /opt/app gives /opt/app/raidscript.txt.
		String raidScriptPath = omaInstallPath + File.separator + "raidscript.txt";

		// When ManageSSC is "1", the posted OrigURL is replaced by a link built from the request.
		// If building it throws, the posted value is kept.
		if (ManageSSC != null && ManageSSC.equals("1"))
	       	   {
			try {
			     OrigURL = OMSMUtils.CreateLinkToPreviousPage(request, "true");
			     System.out.println("Exit Vd URL+"+OrigURL);
				   }
			catch(Exception e){}
	           }
		// The posted OrigURL carries '!' where the return URL needs '&', so "page?a=1!b=2" becomes
		// "page?a=1&b=2". Null or empty values are skipped.
		if (OrigURL != null && OrigURL.length() != 0)
			OrigURL = OrigURL.replace('!','&');
        request.getParameter("DisplayVDConfig");
        OutputFileName = request.getParameter("OutputFileName");
        Rules = request.getParameter("Rules");
        ClearForeignConfigEnable = request.getParameter("ClearForeignConfigEnable");
        HSDIDList = request.getParameter("HSDIDList");
		String adisklist="";
		Force = request.getParameter("Force");
		String NIDList = "";
	    // Raw OrigURL parameter, untouched by the '!' replacement, placed into every error URL.
	    String OrigURLParam = request.getParameter("OrigURL");
	   	UseMaxSize = request.getParameter("UseMaxSize");
		CreateSecureVD = request.getParameter("CreateSecureVD");
		VdPIEnabled = request.getParameter("VdPIEnabled");

		if(request.getParameter("IMStatus") != null)
			IMStatus = request.getParameter("IMStatus");
		
		if(request.getParameter("SpanDisabled") != null)
			SpanDisabled = Integer.parseInt(request.getParameter("SpanDisabled"));
		// Stays 0 when IDList is null, so the Layout rewrite then compares SpanLength against 0.
		int nTokens=0;
	    // Disk resolution runs only when IDList was posted; otherwise NIDList and adisklist remain
	    // empty strings.
	    if (IDList!=null)
		{
	        String DAResponse = "" ;
	       String HandleErrorWebPlugin = "" ;
		   String BusProtocol="";
	        String controllerXML="";
		    String Nexus="";
            // Pass-through "get" request with the whole IDList as its single argument; the reply
            // is read by position, one entry per disk, through queryNodeNameValue.
            String sendDCSIFCmdStrings[] = new String[4];
			String sendGetCtrlCmdStrings[] = new String[2];
            sendDCSIFCmdStrings[0] = "omacmd=sendPassThruCmdToDCSIF" ;
            sendDCSIFCmdStrings[1] = "NumDCSIFArgs=2" ;
            sendDCSIFCmdStrings[2] = "param0=get" ;
            sendDCSIFCmdStrings[3] = "param1=" + IDList;
            DAResponse      = sendCmdToDA( "ssda", sendDCSIFCmdStrings ) ;
            // A non-zero WS-Man error aborts at once with ErrorCode=-1 plus that code, before the
            // controller is queried.
            int WSManErrorCode=OMAWPUtil.checkForWsManError(DAResponse);
          	HandleErrorWebPlugin = "./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin" +
										"&ControllerOID=" + ControllerOID +
										"&ControllerName=" + ControllerName +
			  							"&OrigURL=" + OrigURLParam ;
			if( WSManErrorCode!=0){
                HandleErrorWebPlugin =HandleErrorWebPlugin + "&ErrorCode=" + "-1" + 
                        "&WSManErrorCode=" + WSManErrorCode;
				return(HandleErrorWebPlugin) ;
			}
			
	           // Queries the controller so its BusProtocol can choose the adisk entry format in
	           // the second loop.
	           sendGetCtrlCmdStrings[0] = "omacmd=getController" ;
	           sendGetCtrlCmdStrings[1] = "ControllerOID=" + ControllerOID;
			   OMSMUtils omsmutil1 = new OMSMUtils();
			   String CtrlSendCLIString[] = omsmutil1.AddInfoToargv(request , sendGetCtrlCmdStrings);
	           controllerXML      = sendCmdToDA( "ssda", CtrlSendCLIString ) ;
			   BusProtocol =  new OMSMUtils().queryNodeNameValue(controllerXML,"BusProtocol",0);

			

			String ChannelIndex= "";
            // The IDList token count drives both loops; "5:7:9" gives 3, so Nexus, Channel and
            // TargetID are read at indexes 0, 1 and 2.
            StringTokenizer s= new StringTokenizer(IDList,":");
			nTokens=s.countTokens();
			for(int nkk=0;nkk<nTokens;nkk++)
				{
			 		// The first Nexus starts NIDList and later ones are appended after ':', so
			 		// NIDList keeps the token order, e.g. "n0:n1:n2". A missing Nexus at any index
			 		// ends the method with an error URL.
			 		if(nkk==0)
						{
			 		  Nexus =  new OMSMUtils().queryNodeNameValue(DAResponse,"Nexus",nkk);
			  		if (Nexus != null)
			  			{
				  			NIDList = Nexus ;
				  		}
						else
						{
	  						// The WS-Man check here reads controllerXML, not DAResponse. A
	  						// non-zero result gives ErrorCode=-1 with that code; otherwise the
	  						// fixed code 2107 is used.
	  						int errorResponse = OMAWPUtil.checkForWsManError(controllerXML);
						
			  				logger.write(9, "OMSM: " + this.getClass().getName() + "Nexus for adisk " + nkk + " in IDList is NULL");
 				
				  			String errorCode = "2107" ;
			
							String HandleErrorWebPluginTemp = "./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin" +
															"&ControllerOID=" + ControllerOID +
															"&ControllerName=" + ControllerName +
															"&OrigURL=" + OrigURLParam ;
				
							if( errorResponse!=0){
				                HandleErrorWebPluginTemp += "&ErrorCode=" + "-1" + 
				                        "&WSManErrorCode=" + errorResponse;
								return HandleErrorWebPluginTemp ;
				            } 
							return (HandleErrorWebPluginTemp + "&ErrorCode=" + errorCode) ;
					}
					}
					else
						{
			 		  // Same lookup and error handling as index 0, except the Nexus is appended to
			 		  // NIDList.
			 		  Nexus =  new OMSMUtils().queryNodeNameValue(DAResponse,"Nexus",nkk);
			  		  if (Nexus != null)
			  			{
				  			NIDList = NIDList + ":" + Nexus ;
				  		  }
			        	  else
						{
		  					int errorResponse = OMAWPUtil.checkForWsManError(controllerXML);

			  				logger.write(9, "OMSM: " + this.getClass().getName() + "Nexus for adisk " + nkk + " in IDList is NULL");
 				
				  			String errorCode = "2107" ;
			
							String HandleErrorWebPluginTemp = "./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin" +
															"&ControllerOID=" + ControllerOID +
															"&ControllerName=" + ControllerName +
															"&OrigURL=" + OrigURLParam ;

							if( errorResponse!=0){
				                HandleErrorWebPluginTemp += "&ErrorCode=" + "-1" + 
				                        "&WSManErrorCode=" + errorResponse;
								return HandleErrorWebPluginTemp ;
				            } 

							return (HandleErrorWebPluginTemp + "&ErrorCode=" + errorCode) ;
	        			}
	 				}
				

			}

				// Builds adisklist as comma-separated entries of Channel:TargetID, or
				// Channel:EnclosureID:TargetID when the enclosure applies. For example, two disks
				// on channel 0 with targets 1 and 2 and no enclosure give "0:1,0:2".
				for(int nAdisk=0;nAdisk<nTokens;nAdisk++)
					{
					if(nAdisk ==0)
					{
					 ChannelIndex= new OMSMUtils().queryNodeNameValue(DAResponse,"Channel",nAdisk);
					 String targetID = new OMSMUtils().queryNodeNameValue(DAResponse,"TargetID",nAdisk);
		             if(null != BusProtocol &&  BusProtocol.equals("8"))
		             {
					  	String attributesMask=new OMSMUtils().queryNodeNameValue(DAResponse,"AttributesMask",nAdisk);
			
					  	// The enclosure ID is added only when BusProtocol is "8" and the mask
					  	// character at zero-based index 21 is '1'. The mask must then be at least
					  	// 22 characters long.
					  	if(null!= attributesMask && attributesMask.charAt(21) == '1')
			 		 	{
							String channelIndexTemp = ChannelIndex ;
							String enclosureIdTemp = new OMSMUtils().queryNodeNameValue(DAResponse,"EnclosureID",nAdisk); 
							ChannelIndex = channelIndexTemp + ":" + enclosureIdTemp + ":" + targetID ;
			 			}
					  	else
						{
							ChannelIndex = ChannelIndex + ":" +  targetID;
						}
					}
					else
			        {
						ChannelIndex = ChannelIndex + ":" +  targetID;
					}
					// The first entry starts adisklist; later entries are appended after ','.
					adisklist=ChannelIndex;

					}
					else
					{
						ChannelIndex = new OMSMUtils().queryNodeNameValue(DAResponse,"Channel",nAdisk);
					    String targetID = new OMSMUtils().queryNodeNameValue(DAResponse,"TargetID",nAdisk);
					
						if(null != BusProtocol && BusProtocol.equals("8"))
						{
						  	String attributesMask=new OMSMUtils().queryNodeNameValue(DAResponse,"AttributesMask",nAdisk);
						  	if(null!= attributesMask && attributesMask.charAt(21) == '1')
						 	{
							  String enclosureIdTemp = new OMSMUtils().queryNodeNameValue(DAResponse,"EnclosureID",nAdisk); 
			
							  ChannelIndex=ChannelIndex + ":" + enclosureIdTemp + ":" + targetID;
						 	}
						  	else
							{
							  ChannelIndex=ChannelIndex + ":" + targetID;
							}
						 }
						else
						{
						   ChannelIndex=ChannelIndex + ":" + targetID;
						}


						adisklist = adisklist + "," + ChannelIndex;
					}

					}
			logger.write(9,"OMSM: " + this.getClass().getName() + "NIDList = " + IDList);
		   }
	    boolean UsingNexus=false;
		// UseNexus returns a string and only "true" enables nexus mode. In that mode the DA
		// command receives NIDList, which is "" when IDList was null.
		UsingNexus=new OMSMUtils().UseNexus().equals("true");
		if (UsingNexus)
		{
             IDList = NIDList ;
   		} 
		// Layout "512" becomes "524288" only when SpanLength parses to the disk count and
		// SpanDisabled is not 1. For example, 4 tokens with SpanLength "4" rewrite it. SpanLength
		// must be numeric here or parseInt throws.
		if(Layout != null && Layout.equals("512"))
			if(SpanLength != null && Integer.parseInt(SpanLength) == nTokens)
				if(SpanDisabled != 1)
					Layout = "524288";
		// Output file requested: write a raid script instead of creating the VD directly
        if ( (OutputFileName != null)&& (!OutputFileName.equals("null")) )
		{  
				FileOutputStream fos = null;
				try
				{
					// A failure to create the file is only logged; the FileOutputStream below
					// still creates or truncates the file itself.
					File tempFile= new File(raidScriptPath);
					try
					{
						if (tempFile.exists()!=true)
						{
							logger.write(9,"OMSM: " + this.getClass().getName() + "Creating raidscript file");	
							tempFile.createNewFile();
						}
					}
					catch(Exception e)
					{
						logger.write(9,"OMSM: " + this.getClass().getName() + "Exception in creating raidscript file :" + e.getMessage());	
						System.out.println("File Creation error : "+e.getMessage());
					}
	           		// Controller argument from getCLIControllerID, quoted for the shell like every
	           		// other user value written to the script.
	           		String ctrlOID =  OMSMUtils.QuoteForShell(getCLIControllerID(ControllerOID));
					// Form codes are converted to CLI words. A null or empty result later drops
					// that option from the command line.
					String RaidType = new OMSMUtils().getCLIRaidTypeString(Layout);
					String ReadPolicyStr =  new OMSMUtils().getCLIReadPolicyString(ReadPolicy);
					String WritePolicyStr = new OMSMUtils().getCLIWritePolicyString(WritePolicy);
					String CachePolicyStr =  new OMSMUtils().getCLICachePolicyString(CachePolicy);
					String DiskCachePolicyStr = new OMSMUtils().getCLIDiskCachePolicyString(DiskCachePolicy);
					String StripeSizeStr =  new OMSMUtils().getCLIStripeSizeString(StripeSize);
             		fos = new FileOutputStream(raidScriptPath);
					PrintStream os = new PrintStream(fos);
					// Script order: an optional clearforeignconfig, then resetconfig, each
					// followed by "sleep 5", then createvdisk, then the optional hot-spare lines.
					if (ClearForeignConfigEnable != null && ClearForeignConfigEnable.equals("1"))
					{
						os.println("omconfig storage controller action=clearforeignconfig controller=" + ctrlOID);
						os.println("sleep 5");
					}

					os.println("omconfig storage controller action=resetconfig controller=" + ctrlOID);
					os.println("sleep 5");
					// With UseMaxSize "1" the command uses size=max; otherwise it uses the quoted
					// VDSize with "b" appended. Both forms pass the same adisklist.
					if(UseMaxSize != null && UseMaxSize.equals("1"))
        		 		os.print("omconfig storage controller action=createvdisk controller=" + ctrlOID + " size=max" + " raid=" + RaidType + 
							  " adisk=" + adisklist);
					else

        		 		os.print("omconfig storage controller action=createvdisk controller=" + ctrlOID + " size=" + OMSMUtils.QuoteForShell(VDSize) + "b" + " raid=" + RaidType + 
							  " adisk=" + adisklist);

					
            		// Options are appended with print on the same createvdisk line; the Name
            		// println, or the empty println, ends that line.
            		if(CachePolicyStr != null && !CachePolicyStr.equals("") )
            		{                           
                			os.print(" cachepolicy=" + CachePolicyStr);
            		}
            		if(ReadPolicyStr != null && !ReadPolicyStr.equals("") )
            		{                           
                			os.print(" readpolicy=" + ReadPolicyStr);
            		}
            		if(WritePolicyStr != null && !WritePolicyStr.equals("") )
            		{                           
                			os.print(" writepolicy=" + WritePolicyStr);
            		}
            		if(DiskCachePolicyStr != null && !DiskCachePolicyStr.equals("") )
            		{                           
                			os.print(" diskcachepolicy=" + DiskCachePolicyStr);
            		}
	    			if(StripeSizeStr != null && !StripeSizeStr.equals("") )
            		{                           
                			os.print(" stripesize=" + StripeSizeStr);
            		}
					if(VDName != null && !VDName.equals("") ){
						os.println(" Name=" + OMSMUtils.QuoteForShell(VDName));
					}
					else
						os.println("");					
					if(HSDIDList != null && !HSDIDList.equals("")){
						// Create CancelInit. Assuming the VD num will be 0
						os.println("omconfig storage vdisk action=cancelinitialize controller="+ ctrlOID  + " vdisk=0");
                    	os.println("omconfig storage vdisk action=assigndedicatedhotspare controller=" + ctrlOID +
							  " vdisk=0" + " assign=yes" + " pdisk=" + OMSMUtils.QuoteForShell(HSDIDList));
					}
					// Closing the PrintStream also closes fos. Any exception in this block is only
					// logged, and the method still goes on to return the success URL.
					os.close();
				}
				catch(Exception e)
				{
					logger.write(9, this.getClass().getName() + ". Exception while generating raid script. " + e.toString());
				}
				

		}
		else
		{
    	// Nineteen slots in a fixed order; optional ones hold "" when the value is absent. The
    	// array passes through trimBlankValues before being sent.
    	String Xml[] = new String[19];
		String ErrorCode = "";
		String HandleErrorWebPlugin = "";
		int errorResponse = -1;

		// ManageSSC "1" switches the command to setCntrlCreateEnhancedCache; all other arguments
		// are the same.
		if ((ManageSSC != null) && ManageSSC.equals("1"))
			Xml[0] = "omacmd=setCntrlCreateEnhancedCache" ;
		else
			Xml[0] = "omacmd=setCntrlCreateVD" ;
        Xml[1] ="IDList="+IDList;

        // The literal string "null" is treated like a missing or empty value for these optional
        // fields.
        if (ReadPolicy != null && !ReadPolicy.equals("null") && ReadPolicy.length() != 0)
        	Xml[2] =  "ReadPolicy="+ReadPolicy;
	    else
        	Xml[2] =  "";
        if (WritePolicy != null && !WritePolicy.equals("null") && WritePolicy.length() != 0)
	        Xml[3] = "WritePolicy="+WritePolicy;
	    else
	        Xml[3] = "" ;
        if (CachePolicy != null && !CachePolicy.equals("null") && CachePolicy.length() != 0)
	        Xml[4] = "CachePolicy="+CachePolicy;
	    else
	        Xml[4] = "" ;
        if (VDName != null && !VDName.equals("null") && VDName.length() != 0)
	        Xml[5] = "Name="+VDName;
	    else
	        Xml[5] = "" ;
        if (DiskCachePolicy != null && !DiskCachePolicy.equals("null") && DiskCachePolicy.length() != 0)
	        Xml[6] = "DiskCachePolicy="+DiskCachePolicy;
	    else
	        Xml[6] = "" ;
        // Layout, Length, ControllerOID and SpanLength are always sent, so a missing parameter
        // goes out as, for example, "SpanLength=null".
        Xml[7] = "Layout="+Layout;
        Xml[8] = "Length="+VDSize;
        Xml[9] = "ControllerOID="+ControllerOID;
        if (StripeSize != null && !StripeSize.equals("null") && StripeSize.length() != 0)
	        Xml[10] = "StripeSize="+StripeSize;
        else
	        Xml[10] = "";
        Xml[11] = "SpanLength=" + SpanLength;
	
		// Any Force value other than null or "null" sends Force=1, including "0".
		if (Force != null && !Force.equals("null"))
			Xml[12] = "Force=1" ;
		else
			Xml[12] = "Force=0" ;
		     
             
		if (HSDIDList != null && !HSDIDList.equals(""))
			Xml[13] = "HSDIDList=" + HSDIDList ;
		else
			Xml[13] = "";
		if(CreateSecureVD != null && CreateSecureVD.equals("1"))
			Xml[14] = "SecureFlag=" + CreateSecureVD;
		else
			Xml[14] = "";

		// SpanDepth and SpanLengthList are sent whenever present, even when empty.
		if(SpanDepth != null)
			Xml[15] = "SpanDepth=" + SpanDepth;
		else
			Xml[15] = "";

		if(SpanLengthList != null){
			Xml[16] = "SpanLengthList=" + SpanLengthList;
		}
		else{
			Xml[16] = "";
		}

		if(VdPIEnabled != null && VdPIEnabled.equals("1")){
			Xml[17] = "VdPIEnabled=" + VdPIEnabled;
		}
		else{
			Xml[17] = "";
		}
	
		if(IMStatus != null && IMStatus.equals("1")) {
			Xml[18] = "IMStatus=" + IMStatus;
		}
		else{
			Xml[18] = "";
		}

			// Every slot is printed and logged, including empty ones, before the blank ones are
			// trimmed.
			for (int x=0; x < Xml.length; x++)
			{
				System.out.println(Xml[x]);
				logger.write(9, Xml[x]);
			}
	
		String DAResponse = null;
		String []ArgList  = Xml;

		ArgList = OMSMUtils.trimBlankValues(ArgList);
		OMSMUtils omsmutil = new OMSMUtils();
		String []SendCLIString= omsmutil.AddInfoToargv(request, ArgList);

	DAResponse = sendCmdToDA("ssda", SendCLIString);
		
		logger.write(9,"ErrorCodeXML=" + DAResponse );
		// Success requires SMStatus at index 0 to be exactly "0"; a missing SMStatus node counts
		// as failure.
		ErrorCode = new OMSMUtils().queryNodeNameValue(DAResponse, "SMStatus",0);
       logger.write(9,"ErrorCode=" + ErrorCode);
        errorResponse = OMAWPUtil.checkForWsManError(DAResponse);
		       logger.write(9,"WSManErrorCode=" + errorResponse);	
	    if (ErrorCode == null || !ErrorCode.equals("0"))
	    {
			
			// There was an error creating the VD.
			HandleErrorWebPlugin = "./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin" +
										"&ControllerOID=" + ControllerOID +
										"&ControllerName=" + ControllerName +
										"&ErrorCode=" + ErrorCode +
		  								"&OrigURL=" + OrigURLParam ;
            // The WS-Man code is appended only when non-zero; ErrorCode keeps the SMStatus value,
            // which may be "null".
            if( errorResponse!=0)
                HandleErrorWebPlugin += "&WSManErrorCode=" + errorResponse;
		    return (HandleErrorWebPlugin) ;
		}
	    // No errors. The user will have to wait for VD creation to finish
		}



		// Reached after the script branch or after a successful create.
		if (OrigURL != null)
		{
			// With Rules "1", docLocationForDSA is attached as the first query pair, using '?'.
			if (Rules != null && Rules.equals("1"))
			{
				String docName = "docLocationForDSA" ;
				String docUrl = request.getParameter(docName) ;
				OrigURL = OrigURL + "?" + docName + "=" + docUrl ;
	
        	}
        	//  Add the parameters 
        	int index = 1 ;
        	String value = null ;
	
        	String paramName = "param" + Integer.toString(index) ;
			value = "" ;
        	while ( (value = request.getParameter(paramName)) != null )
        	{
				OrigURL = OrigURL + "&" + value ;
            	paramName = "param" + Integer.toString(++index) ;
    	
	       				value = "" ;
        	}
		System.out.println("Return URL end+"+OrigURL);
			return (OrigURL);
		}
		else
		{
			//  Go to the express create VD page
			return ("./DataArea?plugin=com.selnenia.sm.webplugins.CreateVDExpressWebPlugin" +
				"&ControllerOID=" + ControllerOID + "&ControllerName="+ ControllerName);
		}
    }


    /**
     * Returns null.
     */
    public String getXMLStringFromWebPlugin(HttpServletRequest req)
    { 
    	return null;
    }
	
	/**
	 * Returns null for a null or empty OID. In nexus mode it drops only the first character, so
	 * "c5" gives "5". Otherwise it returns the text of the first GlobalNo element from a
	 * pass-through "get" reply, or "" if parsing or lookup fails.
	 */
	public String getCLIControllerID(String controllerOID) 
	{
		if( null == controllerOID || (0 == controllerOID.length()) )
		{
			return null;
		}
		boolean UseNexus=false; 
		UseNexus=new OMSMUtils().UseNexus().equals("true");
		if (UseNexus)
		{
		return controllerOID.substring(1);
		}
		String xmlResponseStr = "";
		String sendDCSIFCmdStrings[] = new String[4];
        sendDCSIFCmdStrings[0] = "omacmd=sendPassThruCmdToDCSIF" ;
        sendDCSIFCmdStrings[1] = "NumDCSIFArgs=2" ;
        sendDCSIFCmdStrings[2] = "param0=get" ;
        sendDCSIFCmdStrings[3] = "param1=" + controllerOID;
		String SendCLIString[] ;


		OMSMUtils omsmutil = new OMSMUtils();
		// Passes a null request to AddInfoToargv, since this method has no request of its own.
		SendCLIString= omsmutil.AddInfoToargv(null, sendDCSIFCmdStrings);
        xmlResponseStr      = sendCmdToDA( "ssda", SendCLIString ) ;
        StringBufferInputStream streamBuf = new StringBufferInputStream(xmlResponseStr);
		String busno = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
          
          // The XXE-disabling features must be set on the factory before newDocumentBuilder, or
          // the builder is created without them.
          OMACSUtil.getInstance().setDocumentBuilderFactoryXXEdisableFeatures(dbf);
          DocumentBuilder db = dbf.newDocumentBuilder();
          try
		  {
          	Document doc = db.parse(streamBuf);
            NodeList busNod = doc.getElementsByTagName("GlobalNo");
            Node card = busNod.item(0);
            // If no GlobalNo element exists, item(0) is null. The resulting exception is caught by
            // the inner handler and busno stays "".
            busno = card.getFirstChild().getNodeValue();
        } 
		catch (Exception ce)
		{
          System.out.println("Inner Exception\n" + ce.toString());
          logger.write(1, "ControllerWebPlugin.getXMLString: Parser Exception " + ce.toString());
        }
      }
      catch (ParserConfigurationException pce)
	  {
          System.out.println("Parser Exception\n" + pce.toString());
          logger.write(1, "SubmitCreateVDAdvancedSummaryWebPlugin.getCLIControllerID: Parser Exception " + pce.toString());
      } 
	  catch (Exception e)
	  {
          System.out.println("Inner Exception\n" + e.toString());
          logger.write(1, "ControllerWebPlugin.getXMLString: Parser Exception " + e.toString());
      }
      return (busno);
	}

}
