/*
 * Stand-in for the server administration application's logging (com.selnenia.oma.common.OMALogging):
 * each message is written to standard error.
 */
package com.selnenia.oma.common;

public class OMALogging
{
  private static final OMALogging instance = new OMALogging();

  public static OMALogging getInstance()
  {
    return instance;
  }

  public void write(int level, String message)
  {
    System.err.println("[" + level + "] " + message);
  }
}
