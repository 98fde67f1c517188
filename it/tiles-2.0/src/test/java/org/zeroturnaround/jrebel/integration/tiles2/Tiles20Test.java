/*
 * Runs the shared edit-while-running scenario against a Tiles 2.0 container that
 * TilesContainerFactory builds from a servlet context over a temporary web root, with the
 * definitions file written against the 2.0 DTD. The mutable field becomes the factory's mutable
 * init parameter, so a test must set it before calling started, and start then asserts that the
 * factory honoured it. The extra test checks that an edit made soon after a refresh stays unseen
 * until the throttle has passed again.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.tiles.TilesContainer;
import org.apache.tiles.factory.TilesContainerFactory;
import org.apache.tiles.impl.mgmt.CachingTilesContainer;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class Tiles20Test extends TilesLineTest {

  private boolean mutable;
  private TilesContainer container;

  public Tiles20Test() {
    super("2.0");
  }

  protected void start(WebRoot root) throws Exception {
    MockServletContext context = root.servletContext();
    // The parameter has to be on the context before createContainer reads it; mutable stays false
    // unless a test sets it first, as the test at 128 does.
    context.addInitParameter(TilesContainerFactory.CONTAINER_FACTORY_MUTABLE_INIT_PARAM, String.valueOf(mutable));
    container = TilesContainerFactory.getFactory(context).createContainer(context);
    // A mutable factory hands back a CachingTilesContainer and an immutable one does not, so this
    // catches a parameter that was ignored.
    assertEquals(mutable, container instanceof CachingTilesContainer);
  }

  protected boolean valid(String name) {
    return container.isValidDefinition(name, new MockHttpServletRequest(), new MockHttpServletResponse());
  }

  @Test
  public void theMutableContainerSeesAnEditedFileToo() throws Exception {
    mutable = true;
    editWhileRunning("app");
  }

  @Test
  public void anEditRightAfterARefreshWaitsForTheThrottle() throws Exception {
    WebRoot root = started("app", "home");
    root.write("home", "first");
    // This lookup refreshes the file and takes the throttle, so the write at 138 lands inside the
    // throttle interval and the lookup at 139 still sees the old definitions.
    waitForThrottle();
    assertTrue(valid("first"));
    root.write("home", "second");
    assertFalse(valid("second"));
    waitForThrottle();
    assertTrue(valid("second"));
  }
}
