package org.zeroturnaround.jrebel.integration.tiles2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What a user does on each Tiles line: edits the definitions file while the container runs. */
public abstract class TilesLineTest {
  private final String dtdVersion;

  protected TilesLineTest(String dtdVersion) {
    this.dtdVersion = dtdVersion;
  }

  /** Starts a container over the web root, the usual way of this Tiles line. */
  protected abstract void start(WebRoot root) throws Exception;

  protected abstract boolean valid(String name);

  protected WebRoot started(String folderName, String... definitions) throws Exception {
    WebRoot root = new WebRoot(folderName, dtdVersion, definitions);
    start(root);
    return root;
  }

  /** Past the shared throttle, so the next lookup checks the files. */
  protected static void waitForThrottle() throws InterruptedException {
    Thread.sleep(1100);
  }

  @Test
  public void anEditedFileIsSeenOnTheNextLookup() throws Exception {
    editWhileRunning("app");
  }

  /** A definition added is valid on the next lookup, one removed is gone, one never defined isn't. */
  protected void editWhileRunning(String folderName) throws Exception {
    WebRoot root = started(folderName, "home", "old");
    assertTrue(valid("home") && valid("old"));
    root.write("home", "added");
    waitForThrottle();
    assertTrue(valid("added"));
    assertFalse(valid("old"));
    assertFalse(valid("never"));
  }
}
