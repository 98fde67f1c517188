/*
 * Patches BasicTilesContainer in two steps. Every version gets a version report in its leaf
 * constructors. Only Tiles older than 2.1 and not 3 also get a refresh step. In those versions,
 * getDefinition first asks a reloadable definitions factory whether its sources changed and
 * refreshes it, unless Tiles2Helper throttles the check. getCachingPolicy keys cached bytecode on
 * the same version test, so a cached result matches the Tiles version in use.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.integration.tiles2.Tiles2Helper;

public class BasicTilesContainerCBP extends CacheAwareJavassistClassBytecodeProcessor {
  private static final String LOG = "LoggerFactory.getInstance().productPrefix(\"Tiles2\")";
  
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {

    cp.importPackage("org.zeroturnaround.javarebel.util");
    // Runs before the version return so the report is added for every Tiles version.
    CBPs.process(cp, ctClass).insertAfterLeafCtors
      (
       "VersionStats.reportPackageImplVersion(\"tiles\", getClass());"
      );
    
    // Newer versions are left to their own definitions monitoring.
    if (isAtLeastVersion2_1_X(cp) || isAtLeastVersion3(cp)) {
      return;
    }

    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.apache.tiles.definition");
    
    CtMethod m = ctClass.getDeclaredMethod("getDefinition");
    // $1 is the requested definition name, logged as the trigger. Logging happens only when
    // enabled, and the refresh itself is unconditional once refreshRequired is true.
    m.insertBefore(
             "if (!" + Tiles2Helper.class.getName() + ".isRepeatedRefresh()) {"+
             "  if (getDefinitionsFactory() instanceof ReloadableDefinitionsFactory) {"+
             "    ReloadableDefinitionsFactory rFactory = (ReloadableDefinitionsFactory) getDefinitionsFactory();"+
             "    if (rFactory.refreshRequired()) { "+
             "       if (" + LOG + ".isEnabled()) {"+
             "        " + LOG + ".echo(\"Refreshing Tiles definitions, triggered by : \"+$1);"+
             "      }"+
             "       rFactory.refresh();"+
             "     }"+
             "  }"+
             "}");
  }      

  /**
   * getNextUniqueDefinitionName appears from 2.1 on. A missing class or a missing method both
   * raise NotFoundException, which is read as older than 2.1.
   */
  private static boolean isAtLeastVersion2_1_X(ClassPool cp) {
    try {
      CtClass ctClass = cp.get("org.apache.tiles.impl.mgmt.DefinitionManager");
      ctClass.getDeclaredMethod("getNextUniqueDefinitionName");
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }
  
  private static boolean isAtLeastVersion3(ClassPool cp) {
    return cp.getOrNull("org.apache.tiles.renderer.DefinitionRenderer") != null;
  }
  
  @Override
  protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
    // The flag is true exactly when process adds the refresh code.
    return CachingPolicy.keyOnFlags(!isAtLeastVersion2_1_X(cp) && !isAtLeastVersion3(cp));
  }
}
