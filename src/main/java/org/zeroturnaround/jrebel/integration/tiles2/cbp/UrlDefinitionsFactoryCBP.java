/*
 * Instruments refreshRequired in each class it is registered for. A null result from getResource
 * is logged with a stack trace. After every getLastModified call, the object it was called on is
 * passed to Tiles2Helper so its stream is opened and closed. Classes without refreshRequired get
 * only the added logger field.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.integration.tiles2.Tiles2Helper;

public class UrlDefinitionsFactoryCBP extends CacheAwareJavassistClassBytecodeProcessor {
  
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    
    cp.importPackage("org.zeroturnaround.javarebel");
    // Added before the method lookup, so the field is present even when refreshRequired is
    // missing. The injected code below depends on it.
    ctClass.addField(CtField.make("private final static Logger _log = LoggerFactory.getLogger(\"Tiles2\");", ctClass));

    try {
      // A missing refreshRequired raises NotFoundException, which is caught and ignored, leaving
      // that class's methods as they were.
      ctClass.getDeclaredMethod("refreshRequired").instrument(new ExprEditor() {

        public void edit(MethodCall m) throws CannotCompileException {
          if ("getResource".equals(m.getMethodName())) {
            // $1 is the path passed to getResource. The new Exception is logged only to record the
            // stack. The null result is still returned to the caller.
            m.replace(
                "{" +
                "  $_ = $proceed($$);" +
                "  if ($_ == null) {" +
                "    _log.error(\"Invalid path: \" + $1 + \" returned 'null' from applicationContext.getResource(..)\", new Exception());" +
                "  }" +
                "}");
          } else if ("getLastModified".equals(m.getMethodName())) {
            // $0 is the object getLastModified was called on. Its compile-time type picks the
            // URLConnection or ApplicationResource overload. The timestamp is read first, so
            // closing afterwards cannot affect it.
            m.replace(
                "{" +
                "  $_ = $proceed($$);" +
                "  "+Tiles2Helper.class.getName()+".closeURLConnection($0);" +
                "}");
          }
        }
      });
    } catch (NotFoundException e) {
    }
  }
}
