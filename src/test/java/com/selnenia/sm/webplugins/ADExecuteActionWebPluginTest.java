/*
 * Drives the disk action plugin through DataArea by posting an Action code with disk and
 * controller fields. Each test checks which commands reached the data agent and where the 302
 * redirect points. Most tests use send, which puts a test's own fields ahead of a fixed set of
 * defaults, and expected pages are built from the constants below. The rights test sets a system
 * property and clears it again, so later tests on the shared server are not refused.
 */
package com.selnenia.sm.webplugins;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ADExecuteActionWebPluginTest
{
  private static final String PLUGIN = "ADExecuteActionWebPlugin";
  private static final String AD_INFO = "./DataArea?plugin=com.selnenia.sm.webplugins.ADInfoWebPlugin";
  /**
   * The current page is CurrentUrl with '!' turned into '&'. It is followed by the BackTo value,
   * still written with '!', and then Refresh=true, as send posts them.
   */
  private static final String CURRENT = AD_INFO + "&ArrayDiskOID=11&BackTo=" + "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin!ControllerOID=1" + "&Refresh=true";
  /**
   * The BackTo value that send posts, with '!' turned into '&'.
   */
  private static final String BACK = "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin&ControllerOID=1";
  /**
   * The disk page built from the controller, enclosure, name and channel fields that send posts,
   * ending with help=adprin.
   */
  private static final String DEFAULT = AD_INFO + "&ControllerOID=1&EnclosureOID=e&ControllerName=n&ChannelOID=c&help=adprin";

  // the fields in more come first, so that they stand for the defaults that follow
  private static DataArea send(String action, String... more) throws Exception
  {
    List<String> fields = new ArrayList<String>(Arrays.asList(more));
    fields.addAll(Arrays.asList("Action", action, "ADiskOID", "11", "ControllerOID", "1",
      "ChannelOID", "c", "EnclosureOID", "e", "ControllerName", "n", "CurrentUrl", AD_INFO + "!ArrayDiskOID=11",
      "BackTo", "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin!ControllerOID=1"));
    return DataArea.post(PLUGIN, fields.toArray(new String[0]));
  }

  @Test
  public void blinkSendsTheCommandAndReturnsToTheCurrentPage() throws Exception
  {
    DataArea answer = DataArea.post(PLUGIN, "Action", "1", "ADiskOID", "11", "BackTo", "x",
      "CurrentUrl", AD_INFO + "!ArrayDiskOID=11");
    assertEquals(302, answer.status);
    // Only CurrentUrl and BackTo are posted here. The page is therefore CurrentUrl with '!' as
    // '&', then BackTo=x as posted, then Refresh=true.
    assertEquals(AD_INFO + "&ArrayDiskOID=11&BackTo=x&Refresh=true", answer.location);
    assertEquals(Arrays.asList("omacmd=setArrayDiskBlink ArrayDiskOID=11 omausrinfo=admin"), answer.commands);
  }

  @Test
  public void eachActionSendsItsCommandAndGoesToItsPage() throws Exception
  {
    String disk = "ArrayDiskOID=11 ";
    // DataArea.fields splits row[1] into name and value pairs, so no value may hold a space.
    // Action 16 with Force=false first asks for the hot spare capabilities and then sets the
    // spare, while Force=true sends only the set command.
    String[][] rows = {
      // Action, fields, commands without omausrinfo (';' between), next page
      { "2", "", "setArrayDiskUnBlink " + disk, CURRENT },
      { "16", "Force=false FormFactor=f", "getCapsForGlobalHotspare ControllerOID=1 " + disk + ";setArrayDiskGlobalHotSpare " + disk + "set=yes ",
        AD_INFO + "&ControllerOID=1&EnclosureOID=e&ControllerName=n&ChannelOID=c&ArrayDiskOID=11&FormFactor=f&help=adprin" },
      { "16", "Force=true FromVD=true", "setArrayDiskGlobalHotSpare " + disk + "set=yes ", CURRENT },
      { "32", "", "setArrayDiskGlobalHotSpare " + disk + "set=no ", CURRENT },
      { "64", "", "setArrayDiskOnline " + disk, BACK },
      { "128", "", "setArrayDiskOffline " + disk, BACK },
      { "256", "", "setArrayDiskPrepareToRemove " + disk, DEFAULT },
      { "65536", "", "setArrayDiskClear " + disk + "Property=13 ", DEFAULT },
      { "131072", "VDMemberPage=true VirtualDiskOID=v VirtualDiskName=w RaidLayout=r", "setArrayDiskCancelClear " + disk + "Property=14 ",
        "./DataArea?plugin=com.selnenia.sm.webplugins.ArrayWebPlugin&ControllerOID=1&VirtualDiskOID=v&ControllerName=n&VirtualDiskName=w&RaidLayout=r&BackTo=" + BACK.replace('&', '!') + "&help=adprin" },
      { "512", "", "setArrayDiskFormat " + disk, CURRENT },
      { "1024", "", "setArrayDiskRebuild " + disk, CURRENT },
      { "2048", "", "setArrayDiskCancelRebuild " + disk, CURRENT },
      { "4096", "", "setArrayDiskInitialize " + disk, CURRENT },
      { "32768", "", "setArrayDiskRemoveDeadSegments " + disk, CURRENT },
      { "524288", "", "setArrayDiskCancelCopyback " + disk, CURRENT },
      { "2097152", "", "setArrayDiskSecureErase " + disk, BACK },
      { "4194304", "", "convertRAIDtoNonRAID " + disk + "ControllerOID=1 ", CURRENT },
      { "8388608", "", "convertNonRAIDtoRAID " + disk + "ControllerOID=1 ", CURRENT },
      { "16777216", "", "setArrayDiskWriteCache " + disk + "enable=yes ", CURRENT },
      { "33554432", "", "setArrayDiskWriteCache " + disk + "enable=no ", CURRENT },
      { "67108864", "FileName=log.txt", "exportDiskReliabilityLog " + disk + "FileName=log.txt ", CURRENT },
      { "134217728", "", "setArrayDiskAddToCachePool " + disk, CURRENT + "&FluidCacheSuccess=134217728" },
      { "268435456", "", "setArrayDiskRemoveFromCachePool " + disk, CURRENT + "&FluidCacheSuccess=268435456" },
      { "536870912", "", "setArrayDiskReactivateCachePool " + disk, CURRENT + "&FluidCacheSuccess=536870912" },
      { "137438953472", "cache=1 BackToURL=b", "setarraydiskcache ControllerOID=1 " + disk + "diskwritecachepolicy=1 ChannelOID=c ",
        DEFAULT + "&frmSource=dcpage&BackTo=b&Refresh=true" },
      { "4", "", "", CURRENT },
      { "8", "", "", CURRENT },
      { "8192", "", "", CURRENT },
      { "16384", "", "", CURRENT },
    };
    for (String[] row : rows)
    {
      DataArea answer = send(row[0], DataArea.fields(row[1]));
      List<String> expected = new ArrayList<String>();
      // An empty row[2] splits into one empty string, which the length check skips. Actions 4, 8,
      // 8192 and 16384 therefore expect no command at all.
      for (String command : row[2].split(";")) {
        if (command.length() != 0) {
          // Each command in the table ends in a space because StorageDataAgent joins the arguments
          // with single spaces.
          expected.add("omacmd=" + command + "omausrinfo=admin");
        }
      }
      assertEquals("Action " + row[0], expected, answer.commands);
      assertEquals("Action " + row[0], row[3], answer.location);
    }
  }

  @Test
  public void aDataAgentErrorGivesTheErrorPage() throws Exception
  {
    // ADiskOID 99 is posted ahead of the default 11. StorageDataAgent answers SMStatus 1 when an
    // OID matches no ObjID or Nexus in its inventory, and that answer leads to the error page.
    DataArea answer = send("1024", "ADiskOID", "99");
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=1&BackTo="
      + BACK.replace('&', '!') + "&OID=c&Refresh=true", answer.location);
    // Action 137438953472 builds its error page differently: it adds WSManErrorCode=0 and uses
    // BackToURL as BackTo.
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=1&WSManErrorCode=0&BackTo=b&Refresh=true",
      send("137438953472", "ADiskOID", "99", "cache", "1", "BackToURL", "b").location);
  }

  @Test
  public void refusedHotSpareCapsAskForConfirmation() throws Exception
  {
    DataArea answer = send("16", "Force", "false", "ControllerOID", "99", "FormFactor", "f");
    // ControllerOID 99 makes the capability query fail, so only that one command is sent and the
    // set command is not. ADiskName was never posted, so it shows as null.
    assertEquals(1, answer.commands.size());
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.ConfirmGHSWebPlugin&ControllerOID=99&ChannelOID=c&EnclosureOID=e"
      + "&ADiskOID=11&ADiskName=null&RetCode=1&FormFactor=f&help=adprin", answer.location);
  }

  @Test
  public void anOffSitePageGivesTheDiskPage() throws Exception
  {
    String offSiteDefault = DEFAULT.replace("ControllerOID=1", "ControllerOID=null");
    // No ControllerOID is posted, so the disk page carries ControllerOID=null. The CurrentUrl on
    // another host is not used as the next page, while the BackTo value x is still passed on.
    assertEquals(offSiteDefault + "&BackTo=x&Refresh=true",
      DataArea.post(PLUGIN, "Action", "4", "BackTo", "x", "CurrentUrl", "http://elsewhere.example/DataArea", "ChannelOID", "c",
        "EnclosureOID", "e", "ControllerName", "n").location);
    // Action 64 would normally go to BackTo, but a protocol-relative BackTo is not followed. The
    // disk page is given instead, without BackTo or Refresh.
    assertEquals(offSiteDefault, DataArea.post(PLUGIN, "Action", "64", "ADiskOID", "11", "BackTo", "//elsewhere.example/x",
      "ChannelOID", "c", "EnclosureOID", "e", "ControllerName", "n").location);
  }

  @Test
  public void aUserWithFewerRightsIsRefused() throws Exception
  {
    System.setProperty("oma.userRights", "0");
    try
    {
      DataArea answer = send("1");
      assertEquals(403, answer.status);
      assertEquals(0, answer.commands.size());
    }
    finally
    {
      // The property is cleared in finally so that a failed assertion cannot leave the lower
      // rights in place for later tests in the same JVM.
      System.clearProperty("oma.userRights");
    }
  }
}
