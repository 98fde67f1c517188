// Stand-in for the host's SDK: a logger that writes to the console under its name.
package org.zeroturnaround.javarebel;

public class Logger {
  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public boolean isEnabled() {
    return true;
  }

  public void info(String message) {
    System.out.println("[" + name + "] " + message);
  }

  public void echo(String message) {
    info(message);
  }

  public void error(String message, Throwable t) {
    info("ERROR " + message);
    t.printStackTrace(System.out);
  }

  public StopWatch createStopWatch(String name) {
    return new StopWatch();
  }
}
