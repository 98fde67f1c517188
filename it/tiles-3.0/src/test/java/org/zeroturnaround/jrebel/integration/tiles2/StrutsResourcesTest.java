/*
 * Checks which key Tiles's CachingLocaleUrlDefinitionDAO records the definitions file's timestamp
 * under, depending on the resource class. A StrutsApplicationResource, resolved through Struts's
 * wildcard servlet context, is keyed by its path under the web root. A plain
 * URLApplicationResource keeps the path it was given. Dao assembles the DAO with a Digester
 * reader, one source and wildcard pattern resolution, and exposes the keys of its inherited
 * lastModifiedDates map.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Set;

import org.apache.struts2.tiles.StrutsApplicationResource;
import org.apache.struts2.tiles.StrutsWildcardServletApplicationContext;
import org.apache.tiles.definition.dao.CachingLocaleUrlDefinitionDAO;
import org.apache.tiles.definition.digester.DigesterDefinitionsReader;
import org.apache.tiles.definition.pattern.BasicPatternDefinitionResolver;
import org.apache.tiles.definition.pattern.wildcard.WildcardDefinitionPatternMatcherFactory;
import org.apache.tiles.request.ApplicationContext;
import org.apache.tiles.request.ApplicationResource;
import org.apache.tiles.request.locale.URLApplicationResource;
import org.apache.tiles.request.servlet.ServletApplicationContext;
import org.junit.Test;

public class StrutsResourcesTest {

  /** Tiles's DAO, with its timestamps' keys in view. */
  static class Dao extends CachingLocaleUrlDefinitionDAO {
    Dao(ApplicationContext context, ApplicationResource source) {
      super(context);
      setReader(new DigesterDefinitionsReader());
      // Only this one source is read, so after a getDefinitions call the map holds exactly one
      // key.
      setSources(singletonList(source));
      WildcardDefinitionPatternMatcherFactory wildcards = new WildcardDefinitionPatternMatcherFactory();
      // The wildcard factory is passed for both of the resolver's arguments.
      setPatternDefinitionResolver(new BasicPatternDefinitionResolver<Locale>(wildcards, wildcards));
    }

    Set<String> keys() {
      // The live key set of the inherited map is returned, so it reflects whatever the DAO has
      // recorded when it is read.
      return lastModifiedDates.keySet();
    }
  }

  @Test
  public void aStrutsResourceIsWatchedByItsPathUnderTheWebRoot() throws Exception {
    WebRoot root = new WebRoot("app", "3.0", "home");
    ApplicationContext context = new StrutsWildcardServletApplicationContext(root.servletContext());
    Dao dao = new Dao(context, new StrutsApplicationResource(root.tilesXml.toURI().toURL()));
    // getDefinitions reads the file, which is what records its timestamp.
    assertTrue(dao.getDefinitions(Locale.ROOT).containsKey("home"));
    // The key is relative to the web root, not the absolute file path that the source URL names.
    assertEquals(singleton("/WEB-INF/tiles.xml"), dao.keys());
    // write moves the timestamp 10000 ms past the previous write's, from a counter that starts
    // 1000000 ms in the past, so the change shows whatever timestamp resolution the file system
    // has.
    root.write("added");
    assertTrue(dao.refreshRequired());
    assertTrue(dao.getDefinitions(Locale.ROOT).containsKey("added"));
  }

  @Test
  public void aPlainTilesResourceKeepsItsKey() throws Exception {
    WebRoot root = new WebRoot("app", "3.0", "home");
    // Returning base makes the localized lookup give back the same URLApplicationResource, so the
    // DAO keeps the path set on it.
    ApplicationContext context = new ServletApplicationContext(root.servletContext()) {
      public ApplicationResource getResource(ApplicationResource base, Locale locale) {
        return base;
      }
    };
    // The absolute file path serves as the resource's path, so it is also the key expected at 286.
    String path = root.tilesXml.getPath();
    Dao dao = new Dao(context, new URLApplicationResource(path, root.tilesXml.toURI().toURL()));
    // The result is unused; the call only makes the DAO read the source and record its timestamp.
    dao.getDefinitions(Locale.ROOT);
    assertEquals(singleton(path), dao.keys());
  }
}
