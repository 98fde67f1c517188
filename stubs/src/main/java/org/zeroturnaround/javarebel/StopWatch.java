// Stand-in for the host's SDK: times a piece of work.
package org.zeroturnaround.javarebel;

public class StopWatch {
  private final long start = System.nanoTime();

  /** The milliseconds since this watch was created. */
  public long stop() {
    return (System.nanoTime() - start) / 1000000;
  }
}
