// Stand-in for the host's SDK: resource helpers.
package org.zeroturnaround.javarebel.support;

import java.io.File;
import java.net.URL;

public class ResourceUtil {

  /** The file that a file: URL names, its escapes decoded. */
  public static File getFileFromURL(URL url) {
    try {
      return new File(url.toURI());
    }
    catch (Exception e) {
      // not a well-formed URI, such as an unescaped space: its path is the file's
      return new File(url.getPath());
    }
  }
}
