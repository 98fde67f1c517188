/*
 * Runs the shared scenario against a Tiles 2.1 container, which start obtains by wrapping the web
 * root's servlet context in a ServletTilesApplicationContext and asking
 * AbstractTilesContainerFactory for the factory and then the container. valid queries whatever
 * container the last start call left in the field, so it only works after started. The extra test
 * checks that a lookup under 2.1 leaves Tiles2Helper's repeated-refresh flag false.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.tiles.TilesApplicationContext;
import org.apache.tiles.TilesContainer;
import org.apache.tiles.factory.AbstractTilesContainerFactory;
import org.apache.tiles.servlet.context.ServletTilesApplicationContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class Tiles21Test extends TilesLineTest {

  private TilesContainer container;

  public Tiles21Test() {
    super("2.1");
  }

  protected void start(WebRoot root) {
    TilesApplicationContext context = new ServletTilesApplicationContext(root.servletContext());
    container = AbstractTilesContainerFactory.getTilesContainerFactory(context).createContainer(context);
  }

  protected boolean valid(String name) {
    return container.isValidDefinition(name, new MockHttpServletRequest(), new MockHttpServletResponse());
  }

  @Test
  public void tiles21GetsNoPre21HookInItsContainer() throws Exception {
    started("app", "home");
    // The lookup has to come before the flag is read, because the flag could only be set during a
    // lookup.
    assertTrue(valid("home"));
    // the pre-2.1 hook would have taken the shared throttle on that lookup
    assertFalse(Tiles2Helper.isRepeatedRefresh());
  }
}
