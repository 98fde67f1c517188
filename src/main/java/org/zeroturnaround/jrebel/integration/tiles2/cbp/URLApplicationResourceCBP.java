/*
 * Rewrites a loaded class's bytecode with Javassist so that its constructors obtain a File from
 * ResourceUtil.getFileFromURL(url) instead of creating one with new File(...). The package imports
 * are registered on the ClassPool first, and then each declared constructor is instrumented.
 */
package org.zeroturnaround.jrebel.integration.tiles2.cbp;

import java.io.File;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.NewExpr;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Replaces File construction in the URLApplicationResource constructors
 * with ResourceUtil.getFileFromURL(url).
 */
public class URLApplicationResourceCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, final CtClass ctClass) throws Exception {

    // The replacement source names ResourceUtil without qualification, so its package must be
    // imported into the pool before instrument compiles that snippet.
    cp.importPackage("java.net");
    cp.importPackage("java.io");
    cp.importPackage("org.zeroturnaround.javarebel.support");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");

    CtConstructor[] constructors = ctClass.getDeclaredConstructors();

    for (int i = 0; i < constructors.length; i++) {
      CtConstructor constructor = constructors[i];

      constructor.instrument(new ExprEditor() {
        public void edit (NewExpr e) throws CannotCompileException {
          // Matching is by exact class name, so subclasses of File and every other new expression
          // stay untouched.
          if (File.class.getName().equals(e.getClassName())) {
            // $_ holds the new expression's result, so the File is never constructed and the
            // helper's return value takes its place.
            e.replace("$_= ResourceUtil.getFileFromURL(url);");
          }
        }
      });

    }

  }
}
