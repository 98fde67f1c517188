// Stand-in for the host's SDK: reports which versions of a library the application runs.
package org.zeroturnaround.javarebel.util;

import org.zeroturnaround.javarebel.LoggerFactory;

public class VersionStats {

  public static void reportPackageImplVersion(String name, Class<?> klass) {
    Package p = klass.getPackage();
    LoggerFactory.getLogger("VersionStats").info(name + " " + (p == null ? null : p.getImplementationVersion()));
  }
}
