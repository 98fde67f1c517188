/*
 * Static helpers called from code injected into Tiles classes. isRepeatedRefresh tells the
 * injected getDefinition code whether to skip a refresh check. The closeURLConnection overloads
 * open a connection's or resource's input stream and close it straight away, ignoring any failure.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import java.io.InputStream;
import java.net.URLConnection;

import org.apache.tiles.request.ApplicationResource;
import org.zeroturnaround.javarebel.integration.util.ReRunThrottler;

public class Tiles2Helper {

  /**
   * One throttler for the whole class loader, so every container and definition manager that calls
   * isRepeatedRefresh shares its state.
   */
  private static final ReRunThrottler throttler = new ReRunThrottler();

  public static boolean isRepeatedRefresh() {
    return throttler.shouldThrottle();
  }
  
  /** 
   * Opens the input stream of the connection and closes it again,
   * so the underlying connection gets released.
   **/
  public static void closeURLConnection(URLConnection c) {
    if (c != null) {
      InputStream is = null;
      try {
        is = c.getInputStream();
      }
      catch (Exception e) {
        // The finally block still runs after this return; is is null then, so closeInputStream
        // does nothing.
        return;
      }
      finally {
        closeInputStream(is);
      }
    }
  }
  
  public static void closeURLConnection(ApplicationResource resource) {
    if (resource != null) {
      InputStream is = null;
      try {
        is = resource.getInputStream();
      }
      catch (Exception e) {
        return;
      }
      finally {
        closeInputStream(is);
      }
    }
  }
  
  /**
   * Swallows close failures so that releasing a stream never breaks the instrumented caller.
   */
  private static void closeInputStream(InputStream is) {
    if (is != null) {
      try {
        is.close();
      }
      catch (Exception e) {}
    }
  }
}
