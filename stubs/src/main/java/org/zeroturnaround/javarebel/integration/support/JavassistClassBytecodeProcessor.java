// Stand-in for the host's SDK: a processor that rewrites a class with javassist as it loads.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.LoggerFactory;

public abstract class JavassistClassBytecodeProcessor {

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  /**
   * The host's side: the class's bytes become a CtClass in a fresh pool that sees the loading class
   * loader's classes, and its rewritten bytes are returned; on failure the bytes given are.
   */
  public byte[] process(ClassLoader cl, String className, byte[] bytes) {
    try {
      ClassPool cp = new ClassPool();
      cp.appendClassPath(new LoaderClassPath(cl));
      return process(cp, cl, bytes);
    }
    catch (Exception e) {
      LoggerFactory.getLogger("host").error(getClass().getName() + " failed on " + className, e);
      return bytes;
    }
  }

  byte[] process(ClassPool cp, ClassLoader cl, byte[] bytes) throws Exception {
    CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytes));
    process(cp, cl, ctClass);
    return ctClass.toBytecode();
  }
}
