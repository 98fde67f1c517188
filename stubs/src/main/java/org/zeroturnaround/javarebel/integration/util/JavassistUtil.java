// Stand-in for the host's SDK: questions about a class being rewritten.
package org.zeroturnaround.javarebel.integration.util;

import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public class JavassistUtil {

  public static boolean hasDeclaredMethod(CtClass ctClass, String name) {
    for (CtMethod m : ctClass.getDeclaredMethods()) {
      if (m.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasDeclaredField(CtClass ctClass, String name) {
    try {
      ctClass.getDeclaredField(name);
      return true;
    }
    catch (NotFoundException e) {
      return false;
    }
  }
}
