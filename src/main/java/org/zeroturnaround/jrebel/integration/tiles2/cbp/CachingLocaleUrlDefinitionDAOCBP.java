/*
 * Edits CachingLocaleUrlDefinitionDAO so that a getDefinitions(Locale) call sets checkRefresh. The
 * flag makes the early cache lookups in checkAndloadDefinitions miss, so definitions are reloaded
 * rather than served from the cache.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.FieldAccess;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class CachingLocaleUrlDefinitionDAOCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Makes getDefinitions(Locale) set checkRefresh, and makes the cache lookups in
   * checkAndloadDefinitions() that come before the first checkRefresh access
   * return null while checkRefresh is set, so the definitions get loaded again.
   */
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtClass params[] = cp.get(new String[] { "java.util.Locale" });
    CtMethod m = ctClass.getDeclaredMethod("getDefinitions", params);
    // Set at the start of every call, not only when files changed; the DAO's own refresh check
    // then decides what is reloaded.
    m.insertBefore("checkRefresh = true;");

    CtMethod checkAndloadDefinitions = ctClass.getDeclaredMethod("checkAndloadDefinitions");
    checkAndloadDefinitions.instrument(new ExprEditor() {

      // ExprEditor visits expressions in bytecode order. Once any access to checkRefresh is seen,
      // check stays false and later get calls keep their original behaviour.
      boolean check = true;

      public void edit(FieldAccess f) throws CannotCompileException {
        if ("checkRefresh".equals(f.getFieldName())) {
          check = false;
        }
      }

      public void edit(MethodCall m) throws CannotCompileException {
        // Any method named get is matched regardless of its receiver, as long as it comes before
        // the first checkRefresh access.
        if (check && "get".equals(m.getMethodName())) {
          m.replace(
              "if (checkRefresh) {" +
              "  $_ = null;" +
              "} else {" +
              "  $_ = $proceed($$);" +
              "}");
        }
      }
    });
  }

}
