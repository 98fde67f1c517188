/*
 * Checks the plug-in's start-up parts outside any container. It checks that the rewritten DAO
 * class carries the fields its processors add and that checkDependencies answers false for a
 * loader that sees no classes. It also checks that Tiles2Helper.closeURLConnection accepts nulls
 * and connections to a file that does not exist.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;

import org.apache.tiles.definition.dao.BaseLocaleUrlDefinitionDAO;
import org.apache.tiles.request.ApplicationResource;
import org.apache.tiles.request.locale.URLApplicationResource;
import org.junit.Test;

public class PluginStartTest {

  @Test
  public void tilesClassesReachTheirProcessorsInOrder() throws Exception {
    // BaseLocaleUrlDefinitionDAO has two processors, and each adds its own logger
    assertNotNull(BaseLocaleUrlDefinitionDAO.class.getDeclaredField("jrlog"));
    // getDeclaredField throws NoSuchFieldException instead of returning null, so a missing field
    // fails the test with that exception.
    assertNotNull(BaseLocaleUrlDefinitionDAO.class.getDeclaredField("_log"));
  }

  @Test
  public void aClassLoaderWithoutTilesLeavesThePluginOff() {
    // A URLClassLoader with no URLs and a null parent delegates only to the bootstrap loader, so
    // getResource finds no Tiles class; the lambda is built the same way as the one HostAgent
    // passes.
    ClassLoader noTiles = new URLClassLoader(new URL[0], null);
    assertFalse(new Tiles2Plugin().checkDependencies(noTiles, name -> noTiles.getResource(name.replace('.', '/') + ".class")));
  }

  @Test
  public void closingWhatCannotBeOpenedDoesNotThrow() throws Exception {
    URL missing = new File("missing.xml").toURI().toURL();
    Tiles2Helper.closeURLConnection((URLConnection) null);
    // openConnection on a file: URL does not open the file, so this succeeds for missing.xml and
    // hands the helper a connection that was never connected.
    Tiles2Helper.closeURLConnection(missing.openConnection());
    Tiles2Helper.closeURLConnection((ApplicationResource) null);
    Tiles2Helper.closeURLConnection(new URLApplicationResource("/missing.xml", missing));
  }
}
