/*
 * Stand-in for the server administration application's common utilities (com.selnenia.oma.common.OMACSUtil).
 * The install folder comes from the system property oma.installPath (default: the working folder).
 */
package com.selnenia.oma.common;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class OMACSUtil
{
  private static final OMACSUtil instance = new OMACSUtil();

  public OMACSUtil()
  {
  }

  public static OMACSUtil getInstance()
  {
    return instance;
  }

  public String getOMAInstallPath()
  {
    return System.getProperty("oma.installPath", System.getProperty("user.dir"));
  }

  public void setDocumentBuilderFactoryXXEdisableFeatures(DocumentBuilderFactory dbf) throws ParserConfigurationException
  {
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setXIncludeAware(false);
    dbf.setExpandEntityReferences(false);
  }
}
