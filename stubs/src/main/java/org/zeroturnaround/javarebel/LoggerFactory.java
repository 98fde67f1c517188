// Stand-in for the host's SDK: hands out loggers by name or by product prefix.
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final LoggerFactory instance = new LoggerFactory();

  public static LoggerFactory getInstance() {
    return instance;
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public Logger productPrefix(String prefix) {
    return new Logger(prefix);
  }
}
