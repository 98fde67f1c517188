// Stand-in for the host's SDK: the plug-in type that the host loads.
package org.zeroturnaround.javarebel;

public interface Plugin {
  void preinit();

  boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource);

  String getId();

  String getName();

  String getDescription();

  String getAuthor();

  String getWebsite();
}
