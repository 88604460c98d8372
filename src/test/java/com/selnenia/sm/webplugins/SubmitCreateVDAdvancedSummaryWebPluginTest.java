/*
 * Posts virtual disk creation forms to the plugin through DataArea and checks the commands sent,
 * the redirect and, in one test, the script file written. A creation first sends a pass-through
 * get of the IDList disks and then a getController, so the create command is third. Tests that set
 * UseNexus or oma.installPath clear them in finally, because the server and JVM are shared.
 */
package com.selnenia.sm.webplugins;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubmitCreateVDAdvancedSummaryWebPluginTest
{
  private static final String PLUGIN = "SubmitCreateVDAdvancedSummaryWebPlugin";
  /**
   * The get command carries no omausrinfo; each test appends the disk list it posted in IDList.
   */
  private static final String GET_DISKS = "omacmd=sendPassThruCmdToDCSIF NumDCSIFArgs=2 param0=get param1=";
  private static final String GET_CONTROLLER = "omacmd=getController ControllerOID=1 omausrinfo=admin";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void createAVirtualDiskAndReturnToTheOriginalPage() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "ControllerOID", "1", "ControllerName", "n", "IDList", "11:12", "Layout", "4",
      "VDSize", "1000", "VDName", "vd1", "ReadPolicy", "1", "WritePolicy", "2", "StripeSize", "128", "SpanLength", "2",
      "OrigURL", "./DataArea?plugin=com.selnenia.sm.webplugins.VDWebPlugin!ControllerOID=1", "Rules", "1",
      "docLocationForDSA", "d", "param1", "a=b", "param2", "c=d");
    assertEquals(Arrays.asList(GET_DISKS + "11:12", GET_CONTROLLER,
      "omacmd=setCntrlCreateVD IDList=11:12 ReadPolicy=1 WritePolicy=2 Name=vd1 Layout=4 Length=1000 ControllerOID=1"
        + " StripeSize=128 SpanLength=2 Force=0 omausrinfo=admin"), answer.commands);
    // The page is OrigURL with '!' turned into '&', then docLocationForDSA and the values of
    // param1 and param2, joined after a '?'.
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.VDWebPlugin&ControllerOID=1?docLocationForDSA=d&a=b&c=d", answer.location);
  }

  @Test
  public void aRaid10SpanOfEveryDiskIsSentAsLayout524288() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "ControllerOID", "1", "ControllerName", "n", "IDList", "11:12:13:14",
      "Layout", "512", "VDSize", "1000", "SpanLength", "4");
    // Layout 512 with SpanLength 4 over all four disks is sent as Layout 524288. Without OrigURL,
    // the page is the express creation page.
    assertEquals("omacmd=setCntrlCreateVD IDList=11:12:13:14 Layout=524288 Length=1000 ControllerOID=1 SpanLength=4 Force=0 omausrinfo=admin",
      answer.commands.get(2));
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.CreateVDExpressWebPlugin&ControllerOID=1&ControllerName=n", answer.location);
  }

  @Test
  public void aCacheIsCreatedAndReturnsToThePreviousPage() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "ManageSSC", "1", "ControllerOID", "1", "IDList", "13", "Layout", "2",
      "VDSize", "10", "SpanLength", "1", "BackTo", "./DataArea?plugin=com.selnenia.sm.webplugins.CacheWebPlugin!ControllerOID=1");
    // ManageSSC=1 sends setCntrlCreateEnhancedCache instead of setCntrlCreateVD.
    assertEquals("omacmd=setCntrlCreateEnhancedCache IDList=13 Layout=2 Length=10 ControllerOID=1 SpanLength=1 Force=0 omausrinfo=admin",
      answer.commands.get(2));
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.CacheWebPlugin&ControllerOID=1&Refresh=true", answer.location);
  }

  @Test
  public void withUseNexusTheDisksAreSentByNexus() throws Exception
  {
    System.setProperty("UseNexus", "true");
    try
    {
      // In Java source, "\\1" is the text \1. With UseNexus set, the disks are sent by Nexus
      // values, which StorageDataAgent also matches.
      DataArea answer = DataArea.post(PLUGIN, "ControllerOID", "\\1", "IDList", "11:14", "Layout", "4", "VDSize", "10", "SpanLength", "2");
      assertEquals("omacmd=setCntrlCreateVD IDList=\\1\\0\\0\\0:\\1\\1\\5 Layout=4 Length=10 ControllerOID=\\1 SpanLength=2 Force=0 omausrinfo=admin",
        answer.commands.get(2));
    }
    finally
    {
      System.clearProperty("UseNexus");
    }
  }

  @Test
  public void aRaidScriptIsWrittenInsteadOfCreatingTheDisk() throws Exception
  {
    System.setProperty("oma.installPath", folder.getRoot().getPath());
    try
    {
      DataArea answer = DataArea.post(PLUGIN, "OutputFileName", "script", "ControllerOID", "1", "IDList", "14:11", "Layout", "64",
        "UseMaxSize", "1", "ReadPolicy", "1", "WritePolicy", "1", "CachePolicy", "1", "DiskCachePolicy", "1", "StripeSize", "128",
        "VDName", "R&D data", "ClearForeignConfigEnable", "1", "HSDIDList", "13", "OrigURL", "o");
      // No creation command is sent when OutputFileName is given; the plugin writes raidscript.txt
      // instead.
      assertEquals(Arrays.asList(GET_DISKS + "14:11", GET_CONTROLLER, GET_DISKS + "1"), answer.commands);
      // The createvdisk line follows the getCLI helpers: Layout 64 gives r5, CachePolicy 1 gives
      // c, ReadPolicy 1 gives ra, WritePolicy 1 gives wb, DiskCachePolicy 1 gives enabled, and
      // StripeSize 128 gives 64kb. The name holds a space and '&', so QuoteForShell wraps it in
      // single quotes.
      assertEquals(Arrays.asList("omconfig storage controller action=clearforeignconfig controller=1", "sleep 5",
        "omconfig storage controller action=resetconfig controller=1", "sleep 5",
        "omconfig storage controller action=createvdisk controller=1 size=max raid=r5 adisk=1:5,0:0:0 cachepolicy=c readpolicy=ra"
          + " writepolicy=wb diskcachepolicy=enabled stripesize=64kb Name='R&D data'",
        "omconfig storage vdisk action=cancelinitialize controller=1 vdisk=0",
        "omconfig storage vdisk action=assigndedicatedhotspare controller=1 vdisk=0 assign=yes pdisk=13"),
        Files.readAllLines(new File(folder.getRoot(), "raidscript.txt").toPath()));
      assertEquals("o", answer.location);
    }
    finally
    {
      System.clearProperty("oma.installPath");
    }
  }

  @Test
  public void aDiskTheDataAgentDoesNotKnowGivesErrorCode2107() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "ControllerOID", "1", "ControllerName", "n", "IDList", "11:99", "OrigURL", "o");
    // Disk 99 matches nothing in the get answer, so creation stops after two commands with
    // ErrorCode 2107.
    assertEquals(2, answer.commands.size());
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin&ControllerOID=1&ControllerName=n&OrigURL=o&ErrorCode=2107",
      answer.location);
  }

  @Test
  public void aDataAgentErrorGivesTheErrorPage() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "ControllerOID", "99", "ControllerName", "n", "IDList", "11", "Layout", "2", "OrigURL", "o");
    // getController for OID 99 answers SMStatus 1, which becomes ErrorCode=1.
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.HandleErrorWebPlugin&ControllerOID=99&ControllerName=n&ErrorCode=1&OrigURL=o",
      answer.location);
  }
}
