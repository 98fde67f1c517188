/*
 * Runs the shared scenario against a Tiles 3.0 container that BasicTilesContainerFactory builds
 * over a ServletApplicationContext. Tiles 3.0 lookups take a ServletRequest tied to that context,
 * so start keeps the context in a field for valid to use. The extra tests rerun the edit scenario
 * in a folder whose name has a space, and check what is printed to System.out when the definitions
 * file has been deleted.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.tiles.TilesContainer;
import org.apache.tiles.factory.BasicTilesContainerFactory;
import org.apache.tiles.request.ApplicationContext;
import org.apache.tiles.request.servlet.ServletApplicationContext;
import org.apache.tiles.request.servlet.ServletRequest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class Tiles30Test extends TilesLineTest {

  private ApplicationContext context;
  private TilesContainer container;

  public Tiles30Test() {
    super("3.0");
  }

  protected void start(WebRoot root) {
    context = new ServletApplicationContext(root.servletContext());
    container = new BasicTilesContainerFactory().createContainer(context);
  }

  protected boolean valid(String name) {
    return container.isValidDefinition(name, new ServletRequest(context, new MockHttpServletRequest(), new MockHttpServletResponse()));
  }

  @Test
  public void aFolderWithASpaceIsReadAndReloaded() throws Exception {
    // dir.toURI() escapes the space as %20 in the servlet context's base, so resource URLs carry
    // the escaped form while the folder on disk has a plain space.
    editWhileRunning("my app");
  }

  @Test
  public void aDeletedFileIsLoggedWithItsPath() throws Exception {
    WebRoot root = started("app", "home");
    assertTrue(valid("home"));
    // The file is deleted instead of rewritten, so the next lookup finds no file behind the path.
    root.tilesXml.delete();
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The autoflush flag is set so every println reaches the buffer before it is read at 346.
    System.setOut(new PrintStream(out, true));
    // The lookup may or may not throw; either way the test goes on to check the output.
    try {
      valid("home");
    }
    catch (RuntimeException expected) {
      // Tiles itself fails the lookup; the plug-in only logs
    }
    finally {
      // Restoring in finally puts the console back even if valid throws something that is not a
      // RuntimeException.
      System.setOut(console);
    }
    // The whole output serves as the failure message, so a failing run shows what was printed.
    assertTrue(out.toString(), out.toString().contains("Invalid path: /WEB-INF/tiles.xml returned 'null'"));
  }
}
