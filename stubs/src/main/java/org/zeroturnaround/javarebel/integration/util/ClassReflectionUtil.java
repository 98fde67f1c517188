// Stand-in for the host's SDK: reflection helpers.
package org.zeroturnaround.javarebel.integration.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class ClassReflectionUtil {

  /** The class, its superclasses and all the interfaces that they implement. */
  public static Set<Class<?>> getClassHierarchy(Class<?> klass) {
    Set<Class<?>> result = new LinkedHashSet<Class<?>>();
    collect(klass, result);
    return result;
  }

  private static void collect(Class<?> klass, Set<Class<?>> result) {
    if (klass != null && result.add(klass)) {
      collect(klass.getSuperclass(), result);
      for (Class<?> i : klass.getInterfaces()) {
        collect(i, result);
      }
    }
  }
}
