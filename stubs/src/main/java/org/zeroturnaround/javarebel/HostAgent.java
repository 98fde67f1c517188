// Stand-in for the host: a java agent that starts the plug-in named in its argument and hands
// each registered class, as it loads, to its processors. It reloads no classes.
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class HostAgent implements ClassFileTransformer {
  private final Plugin plugin;
  private final Set<ClassLoader> checked = Collections.newSetFromMap(new WeakHashMap<ClassLoader, Boolean>());
  private final ThreadLocal<Boolean> busy = new ThreadLocal<Boolean>();
  private boolean enabled;

  HostAgent(Plugin plugin) {
    this.plugin = plugin;
  }

  public static void premain(String pluginClass, Instrumentation inst) throws Exception {
    inst.addTransformer(new HostAgent((Plugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance()));
  }

  public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
    if (loader == null || className == null || busy.get() != null) {
      return null;
    }
    busy.set(Boolean.TRUE);
    try {
      enableFor(loader);
      byte[] result = bytes;
      String name = className.replace('/', '.');
      for (Object[] p : IntegrationFactory.getInstance().processors) {
        if (name.equals(p[1]) && isAtOrBelow(loader, (ClassLoader) p[0])) {
          result = ((JavassistClassBytecodeProcessor) p[2]).process(loader, name, result);
        }
      }
      return result == bytes ? null : result;
    }
    finally {
      busy.remove();
    }
  }

  private synchronized void enableFor(ClassLoader loader) {
    if (enabled || !checked.add(loader)) {
      return;
    }
    enabled = plugin.checkDependencies(loader, name -> loader.getResource(name.replace('.', '/') + ".class"));
    if (enabled) {
      System.out.println("[host] " + plugin.getName() + " (" + plugin.getId() + ") enabled");
      plugin.preinit();
    }
  }

  private static boolean isAtOrBelow(ClassLoader loader, ClassLoader target) {
    for (ClassLoader l = loader; l != null; l = l.getParent()) {
      if (l == target) {
        return true;
      }
    }
    return false;
  }
}
