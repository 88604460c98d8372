/*
 * Drives the controller action plugin through DataArea by posting an Action with controller
 * fields. Each test checks the commands that reached the data agent and the redirect target. send
 * puts each test's own fields ahead of defaults whose BackTo, once '!' is turned into '&', is the
 * controller page LAST. Actions are either words such as flush or numeric codes, and the table
 * test expects exactly one command per row.
 */
package com.selnenia.sm.webplugins;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ControllerExecWebPluginTest
{
  private static final String PLUGIN = "ControllerExecWebPlugin";
  private static final String INFO = "./DataArea?plugin=com.selnenia.sm.webplugins.ControllerInfoWebPlugin";
  private static final String LAST = INFO + "&ControllerOID=1";
  /**
   * DEFAULT is LAST plus the controller name that send posts and help=cnprin.
   */
  private static final String DEFAULT = LAST + "&ControllerName=n&help=cnprin";

  // the fields in more come first, so that they stand for the defaults that follow
  private static DataArea send(String action, String... more) throws Exception
  {
    List<String> fields = new ArrayList<String>(Arrays.asList(more));
    fields.addAll(Arrays.asList("Action", action, "ControllerOID", "1", "ControllerName", "n", "OrigUrl", "o",
      "BackTo", INFO + "!ControllerOID=1"));
    return DataArea.post(PLUGIN, fields.toArray(new String[0]));
  }

  @Test
  public void rebuildRateSendsTheRateAndReturnsToTheControllerPage() throws Exception
  {
    // rbldrate is posted ahead of the defaults, and its value is passed on as RebuildRate.
    DataArea answer = send("rebuildrate", "rbldrate", "30");
    assertEquals(302, answer.status);
    assertEquals(LAST, answer.location);
    assertEquals(Arrays.asList("omacmd=setCntrlRebuildRate ControllerOID=1 RebuildRate=30 omausrinfo=admin"), answer.commands);
  }

  @Test
  public void eachActionSendsItsCommandAndGoesToItsPage() throws Exception
  {
    // For Action 67108864, each of these properties is sent as the text null because the row posts
    // none of them; only the four rates are given.
    String nulls = "AbortCheckConsistencyOnError=null Copyback=null Loadbalance=null AutoCopybackOnPredictiveFailure=null"
      + " clearredundantpath=null PersistentHotSlot=null DiskWriteCache=null ";
    // Action 2147483648 sends only the spin-down fields that are posted, so its second row adds
    // six more arguments. In the security key rows, k<1> and p&q reach the command XML-escaped, in
    // the same form EscapeSpecialCharacters gives, and escrow is yes only when EscrowOption=1 is
    // posted. For convertRAIDtoNonRAID, both the command and the help page follow convertOption,
    // and DestinationDiskOID is sent as ArrayDiskOID.
    String[][] rows = {
      // Action, fields, command without omausrinfo, next page
      { "resetconf", "", "setCntrlResetConfig ControllerOID=1 ", LAST + "&Refresh=true" },
      { "resetconfforce", "", "setCntrlResetConfig ControllerOID=1 Force=1 ", LAST + "&Refresh=true" },
      { "bgirate", "newrate=20", "setCntrlBGIRate ControllerOID=1 Rate=20 AttribType=1 ", LAST },
      { "checkconsistencyrate", "newrate=20", "setCntrlCheckConsistencyRate ControllerOID=1 Rate=20 AttribType=4 ", LAST },
      { "reconstructrate", "newrate=20", "setCntrlReconstructRate ControllerOID=1 Rate=20 AttribType=3 ", LAST },
      { "8388608", "", "setCntrlClearForeignConfig ControllerOID=1 Property=6 ", LAST + "&Refresh=true" },
      { "16777216", "", "setCntrlImportForeignConfig ControllerOID=1 Property=7 ", LAST + "&Refresh=true" },
      { "33554432", "", "setCntrlForcedImportForeignConfig ControllerOID=1 Property=15 ", LAST + "&Refresh=true" },
      { "2097152", "", "setCntrlPatrolReadStart ControllerOID=1 Property=11 ", LAST },
      { "4194304", "", "setCntrlPatrolReadStop ControllerOID=1 Property=12 ", LAST },
      { "1048576", "Mode=2", "setCntrlPatrolReadMode ControllerOID=1 PatrolReadMode=2 ", LAST },
      { "2147483656", "Mode=1", "setCntrlMode ControllerOID=1 ControllerMode=1 ", LAST },
      { "2147483664", "", "setCntrlAutoConfig ControllerOID=1 ", LAST },
      { "1", "", "setCntrlRescan ControllerOID=1 ", LAST },
      { "268435456", "", "setCntrlDiscardPinnedCache ControllerOID=1 forcepinnedcachediscard=1 ", LAST + "&Refresh=true" },
      { "flush", "", "setCntrlFlush ControllerOID=1 ", DEFAULT },
      { "pauseio", "", "setCntrlPauseIO ControllerOID=1 ", DEFAULT },
      { "resumeio", "", "setCntrlResumeIO ControllerOID=1 ", DEFAULT },
      { "4", "", "setCntrlEnableAlarm ControllerOID=1 ", LAST + "&Refresh=true" },
      { "8", "", "setCntrlDisableAlarm ControllerOID=1 ", LAST + "&Refresh=true" },
      { "16", "", "setCntrlQuietAlarm ControllerOID=1 ", LAST + "&Refresh=true" },
      { "2048", "", "setCntrlTestAlarm ControllerOID=1 ", LAST + "&Refresh=true" },
      { "exportlog", "", "setCntrlExportLog ControllerOID=1 ", LAST },
      { "recondition", "", "setCntrlReconditionBattery ControllerOID=1 ", LAST },
      { "67108864", "rbldrate=30 bgirate=20 checkconsistencyrate=40 reconstructrate=50",
        "setCntrlChangeProperties ControllerOID=1 RebuildRate=30 BGIRate=20 CheckConsistencyRate=40 ReconstructRate=50 " + nulls, LAST },
      { "2147483648", "UnconfigDrives=1 UnconfigHotspares=0", "setCntrlChangeProperties ControllerOID=1 SpinDownUnconfigured=1 SpinDownHotspare=0 ", LAST },
      { "2147483648", "UnconfigDrives=1 UnconfigHotspares=0 ConfigDrives=1 idlec=2 StartTime=3 EndTimeMinutes=4 QOSEnableFlag=0 SpindownTimeInterval=30",
        "setCntrlChangeProperties ControllerOID=1 SpinDownUnconfigured=1 SpinDownHotspare=0 SpinDownConfiguredDrive=1 DefaultVDPSPolicyT10=2"
        + " DisableLDPSTime=3 DisableLDPSInterval=4 QOSEnableFlag=0 SpinDownTime=30 ", LAST },
      { "1073741824", "RekeyFlag=1 EncryptionKeyScenario=0 SecurityKeyIdentifier=k<1> Passphrase=p&q",
        "setCntrlSecurityKey ControllerOID=1 RekeyFlag=1 SecurityKeyId=k&lt;1&gt; Passphrase=p&amp;q escrow=no ", LAST + "&Refresh=true" },
      { "1073741824", "RekeyFlag=2 EncryptionKeyScenario=4 SecurityKeyIdentifier=k Passphrase=p CurrentPassphrase=o EscrowOption=1",
        "setCntrlSecurityKey ControllerOID=1 RekeyFlag=2 SecurityKeyId=k Passphrase=p OldPassphrase=o escrow=yes ", LAST + "&Refresh=true" },
      { "1073741824", "RekeyFlag=0", "setCntrlSecurityKey ControllerOID=1 RekeyFlag=0 ", LAST + "&Refresh=true" },
      { "1073741824", "RekeyFlag=4 NewEncryptionMode=2", "setCntrlSecurityKey ControllerOID=1 RekeyFlag=4 SecurityMode=2 ", LAST + "&Refresh=true" },
      { "536870912", "SecurityKeyId=k Passphrase=p", "setCntrlUnlockForeignDrives ControllerOID=1 SecurityKeyId=k Passphrase=p ",
        "./DataArea?plugin=com.selnenia.sm.webplugins.ImportPreviewWebPlugin&ControllerOID=1&ControllerName=n&Refresh=true" },
      { "convertRAIDtoNonRAID", "DestinationDiskOID=11:12 convertOption=1", "convertNonRAIDtoRAID ArrayDiskOID=11:12 ControllerOID=1 ",
        "./DataArea?plugin=com.selnenia.sm.webplugins.MultipleRaidtoNonRaidSummaryWebPlugin&ControllerOID=1&ControllerName=n"
        + "&DestinationDiskOID=11:12&convertOption=1&help=cntkctr" },
      { "convertRAIDtoNonRAID", "DestinationDiskOID=13 convertOption=0", "convertRAIDtoNonRAID ArrayDiskOID=13 ControllerOID=1 ",
        "./DataArea?plugin=com.selnenia.sm.webplugins.MultipleRaidtoNonRaidSummaryWebPlugin&ControllerOID=1&ControllerName=n"
        + "&DestinationDiskOID=13&convertOption=0&help=cntkctnr" },
    };
    for (String[] row : rows)
    {
      DataArea answer = send(row[0], DataArea.fields(row[1]));
      // Each row expects a single command, ending in a space because StorageDataAgent joins the
      // arguments with single spaces.
      assertEquals("Action " + row[0], Arrays.asList("omacmd=" + row[2] + "omausrinfo=admin"), answer.commands);
      assertEquals("Action " + row[0], row[3], answer.location);
    }
  }

  @Test
  public void anUnknownActionGivesErrorCode2052() throws Exception
  {
    DataArea answer = send("nothing");
    assertEquals(0, answer.commands.size());
    // An unknown action sends nothing. The error page takes BackTo from OrigUrl o and OID from
    // ControllerOID 1.
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.ErrorWebPlugin&ErrorCode=2052&BackTo=o&OID=1&Refresh=true", answer.location);
  }

  @Test
  public void refusedUnlockGoesToTheForeignConfigurationPage() throws Exception
  {
    // ControllerOID 99 is posted ahead of the default 1. The SMStatus 1 answer to the unlock
    // becomes SEDErrorCode=1 on the foreign configuration page instead of the import preview page.
    assertEquals("./DataArea?plugin=com.selnenia.sm.webplugins.SEDForeignConfigWebPlugin&ControllerOID=99&ControllerName=n&SEDErrorCode=1&Refresh=true",
      send("536870912", "ControllerOID", "99").location);
  }

  @Test
  public void withoutAPreviousPageTheAlarmReturnsToTheControllerPage() throws Exception
  {
    // With no BackTo posted, the page is the controller page with Refresh=true. This is the same
    // link CreateReturnLink falls back to for ControllerOID 1 when refresh is true.
    assertEquals(LAST + "&Refresh=true", DataArea.post(PLUGIN, "Action", "4", "ControllerOID", "1").location);
  }
}
