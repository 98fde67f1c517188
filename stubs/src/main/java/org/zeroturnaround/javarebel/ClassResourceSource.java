// Stand-in for the host's SDK: where a plug-in looks for the application's classes.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  /** The .class resource of the named class, or null when it is not visible. */
  URL getClassResource(String className);
}
