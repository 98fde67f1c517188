/*
 * Plugin that hooks into Tiles by registering a bytecode processor for each Tiles class it
 * patches. preinit registers them against this class's own loader. They only take effect if
 * checkDependencies finds CachingTilesContainer. Each processor then checks the Tiles version or
 * the class shape itself and leaves the class alone where that does not apply.
 */
package org.zeroturnaround.jrebel.integration.tiles2;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.BaseLocalUrlDefinitionDAOCBP;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.BasicTilesContainerCBP;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.CachingLocaleUrlDefinitionDAOCBP;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.DefinitionManagerCBP;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.URLApplicationResourceCBP;
import org.zeroturnaround.jrebel.integration.tiles2.cbp.UrlDefinitionsFactoryCBP;

public class Tiles2Plugin implements Plugin {

  public void preinit() {

    ClassLoader cl = Tiles2Plugin.class.getClassLoader();
    
    // The DAO processor changes nothing unless loadDefinitionsFromResource exists, so older Tiles
    // lines pass through unchanged.
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, "org.apache.tiles.definition.dao.BaseLocaleUrlDefinitionDAO", new BaseLocalUrlDefinitionDAOCBP());
    
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, "org.apache.tiles.impl.mgmt.DefinitionManager", new DefinitionManagerCBP());
    
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, "org.apache.tiles.impl.BasicTilesContainer", new BasicTilesContainerCBP());    
    
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, "org.apache.tiles.definition.dao.CachingLocaleUrlDefinitionDAO", new CachingLocaleUrlDefinitionDAOCBP());
    
    // One processor instance is registered for two class names. BaseLocaleUrlDefinitionDAO
    // therefore gets this processor in addition to the one registered above.
    // UrlDefinitionsFactoryCBP tolerates a class without refreshRequired.
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, new String[] { "org.apache.tiles.definition.UrlDefinitionsFactory", "org.apache.tiles.definition.dao.BaseLocaleUrlDefinitionDAO" }, new UrlDefinitionsFactoryCBP());
    
    IntegrationFactory.getInstance().addIntegrationProcessor(cl, "org.apache.tiles.request.locale.URLApplicationResource", new URLApplicationResourceCBP());
    
  }
  
  /**
   * The check looks for the class file as a resource instead of loading it, so nothing from Tiles
   * is initialised just to decide whether the plugin applies.
   */
  public boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource) {
    return classResourceSource.getClassResource("org.apache.tiles.impl.mgmt.CachingTilesContainer") != null;
  }

  public String getId() {
    return "tiles2_plugin";
  }

  public String getName() {
    return "Tiles 2 plugin";
  }

  public String getDescription() {
    // HTML list items shown to users; they describe the intended behaviour per Tiles version and
    // are not read by the code.
    return "<li>In Tiles 2.0.x and 2.1.x, monitors XML-files containing Tiles definitions and makes Tiles reload them when there are any changes to those files.</li>" +
           "<li>For Tiles 2.2.x and 3.0.x, just turns on Tiles's own definitions monitoring and lets it do the job itself.</li>" +
           "<li>Tested and working also when set up through Spring.</li>" +
           "<li>See <a href=\"https://tutorials.example/tiles-tutorial/\">the JRebel+Tiles tutorial</a>.</li>";
  }

  /**
   * No author or website is given; both return null.
   */
  public String getAuthor() {
    return null;
  }

  public String getWebsite() {
    return null;
  }  
}
