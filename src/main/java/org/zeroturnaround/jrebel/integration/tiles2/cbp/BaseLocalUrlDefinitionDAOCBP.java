/*
 * Rewrites the keys that loadDefinitionsFromResource stores through put. When the resource is a
 * Struts application resource backed by an existing file, the stored key becomes that file's path
 * relative to the web application root, with a leading slash. Constructors compute the root once
 * into the added _root field from the servlet context's real path. The added isInstanceOf method
 * and a captured local variable let the put replacement test the resource type. The jrlog field
 * doubles as the marker that the class was already patched.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

public class BaseLocalUrlDefinitionDAOCBP extends CacheAwareJavassistClassBytecodeProcessor  {

  private Logger log = LoggerFactory.getLogger("Tiles3");

  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {

    // Only Tiles versions with loadDefinitionsFromResource are patched; any other version is
    // logged and left unchanged.
    if (!JavassistUtil.hasDeclaredMethod(ctClass, "loadDefinitionsFromResource")) {
      log.info("BaseLocalUrlDefinitionDAOCBP will not be processing the " + ctClass.getName() + " in " +
                classLoader + ", because no tiles3 detected.");
      return;
    }
    
    // Patching twice would add the same fields and method again, so the presence of jrlog ends the
    // work.
    if (JavassistUtil.hasDeclaredField(ctClass, "jrlog")) {
      // Already processed.
      return;
    }
    // These imports let the injected source below use short names such as URI, File,
    // ServletContext, Set and StopWatch.
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");
    cp.importPackage("java.io");
    cp.importPackage("java.net");
    cp.importPackage("javax.servlet");
    cp.importPackage("java.util");
    
    
    ctClass.addField(CtField.make("private static final Logger jrlog = LoggerFactory.getLogger(\"Struts2\");", ctClass));
    // Final field assigned only in constructors. It stays null when the first argument or its
    // context is null, getRealPath fails, or the path does not exist; the put rewrite is then
    // skipped.
    ctClass.addField(CtField.make("private final URI _root;", ctClass));
    
    CtConstructor cs[] = ctClass.getDeclaredConstructors();
    for(int i = 0; i < cs.length; i++) {
      CtConstructor c = cs[i];
      // Only constructors that chain to the superclass get the code. A constructor delegating to
      // this(...) would otherwise assign the final _root twice for one instance.
      if (c.callsSuper()) {
        c.insertAfter(
                "URI candidate = null;"+
                "try {"+
                "  if ($1 != null && $1.getContext() != null) {"+
                "    File _file = new File(((ServletContext)$1.getContext()).getRealPath(\"/\"));"+
                "    if (_file.exists()) {"+
                "      candidate = _file.toURI();"+
                "    }"+
                "  }"+
                "} catch (Exception ex) {"+
                "  jrlog.error(\"WW-4672 repair failed.\", ex);"+
                "}" +
                "_root = candidate;"
                );
      }
    }
    
    // Compares class names rather than Class objects, walking the hierarchy returned by
    // ClassReflectionUtil. The Struts class never has to be loadable from the Tiles loader.
    ctClass.addMethod(CtNewMethod.make("public boolean isInstanceOf(Class klass, String classLookedFor) {"+
                 "  if (classLookedFor.equals(klass.getName())) {"+
                 "    return true;"+
                 "  }"+
                 "  Set klasses = ClassReflectionUtil.getClassHierarchy($1);"+
                 "  Iterator it = klasses.iterator();"+
                 "  while(it.hasNext()) {"+
                 "    Class k = (Class)it.next();"+
                 "    if (classLookedFor.equals(k.getName())) {"+
                 "      return true;"+
                 "    }"+
                 "  }"+
                 "  return false;"+
             "}", ctClass));


    CtMethod method = ctClass.getDeclaredMethod("loadDefinitionsFromResource");
    // Inside the put replacement, $1 means put's own key argument, so the method's resource
    // parameter is copied here at entry for that code to read.
    method.addLocalVariable("_resource", cp.get("org.apache.tiles.request.ApplicationResource"));
    method.insertBefore("_resource = $1;");
    method.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        // Every put call in the method is replaced; the key is changed only in the matched case,
        // and the original put always proceeds. Example: with root file:/srv/app/ and resource
        // file /srv/app/WEB-INF/tiles.xml, relativize gives WEB-INF/tiles.xml, stored as
        // /WEB-INF/tiles.xml. Exceptions are logged and leave the key as it was, and the stopwatch
        // is stopped in finally.
        if ("put".equals(m.getMethodName())) {
          m.replace(
                        "StopWatch sw = jrlog.createStopWatch(\"Tiles#fixPath\");" +
                        "try {" +
                        "  if (_root != null && isInstanceOf(((Object)_resource).getClass(), \"org.apache.struts2.tiles.StrutsApplicationResource\")) {" +
                        "    File _resourceFile = new File(_resource.getLocalePath());" +
                        "    if (_resourceFile.exists()) {" +
                        "      String _path = _root.relativize(_resourceFile.toURI()).getPath();" +
                        "      if (!_path.startsWith(\"/\")) {" +
                        "        _path = \"/\" + _path;" +
                        "      }" +
                        "      jrlog.info(\"WW-4672 bugfix, replaced path \" + $1 + \" with relative path \" + _path);" +
                        "      $1 = _path;" +
                        "    }" +
                        "  }" +
                        "} catch (Exception ex) {" +
                        "  jrlog.error(\"Something went terribly wrong at relativizing path for WW-4672. \" + $1, ex);" +
                        "} finally {" +
                        "  sw.stop();" +
                        "}" +
                        "$_ = $proceed($$);"
                      );
        }
      }
    });

  }
}
