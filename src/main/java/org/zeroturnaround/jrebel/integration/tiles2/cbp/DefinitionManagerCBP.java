/*
 * For Tiles before 2.1, injects a check at the start of DefinitionManager.getDefinition(String,
 * TilesRequestContext). Unless Tiles2Helper throttles it, a reloadable factory whose sources
 * changed is refreshed before the lookup. Versions 2.1 and newer are left untouched.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.integration.tiles2.Tiles2Helper;

public class DefinitionManagerCBP extends CacheAwareJavassistClassBytecodeProcessor {
  private static final String LOG = "LoggerFactory.getInstance().productPrefix(\"Tiles2\")";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    
    // Version is detected from this class's own methods, so no extra class lookup is needed.
    if (isAtLeastVersion2_1_X(ctClass)) {
      return;
    }
    
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.apache.tiles.definition");

    CtClass params[] = cp.get(new String[] { "java.lang.String", "org.apache.tiles.context.TilesRequestContext" } );
    CtMethod m = ctClass.getDeclaredMethod("getDefinition", params);
    // factory is the manager's own field. Unlike the container patch, the message is echoed
    // without checking whether logging is enabled, and no definition name is included.
    m.insertBefore(
    " if (!"+Tiles2Helper.class.getName()+".isRepeatedRefresh()) { " +
    "    if (factory instanceof ReloadableDefinitionsFactory) { " +
    "        ReloadableDefinitionsFactory rFactory = (ReloadableDefinitionsFactory) factory; " +
    "        if (rFactory.refreshRequired()) { " + LOG + ".echo(\"Refreshing Tiles definitions\"); " +
    "            rFactory.refresh();" +
    "         }" +
    "     } " +
    "}");
  }

  /**
   * getNextUniqueDefinitionName exists only from Tiles 2.1 on.
   */
  private boolean isAtLeastVersion2_1_X(CtClass ctClass) {
    return JavassistUtil.hasDeclaredMethod(ctClass, "getNextUniqueDefinitionName");
  }
}
