// Stand-in for the host's SDK: lets a repeated piece of work run at most once a second.
package org.zeroturnaround.javarebel.integration.util;

public class ReRunThrottler {
  private static final long INTERVAL_MILLIS = 1000;
  private long lastRun;

  /** True when the previous call that was let through was less than the interval ago. */
  public synchronized boolean shouldThrottle() {
    long now = System.currentTimeMillis();
    if (now - lastRun < INTERVAL_MILLIS) {
      return true;
    }
    lastRun = now;
    return false;
  }
}
