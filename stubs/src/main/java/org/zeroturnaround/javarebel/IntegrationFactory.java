// Stand-in for the host's SDK: keeps which processors rewrite which classes, for HostAgent.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class IntegrationFactory {
  private static final IntegrationFactory instance = new IntegrationFactory();

  /** Each entry: the class loader, the class name and its processor, in the order added. */
  final List<Object[]> processors = new CopyOnWriteArrayList<Object[]>();

  public static IntegrationFactory getInstance() {
    return instance;
  }

  public void addIntegrationProcessor(ClassLoader cl, String className, JavassistClassBytecodeProcessor processor) {
    addIntegrationProcessor(cl, new String[] { className }, processor);
  }

  public void addIntegrationProcessor(ClassLoader cl, String[] classNames, JavassistClassBytecodeProcessor processor) {
    for (String className : classNames) {
      processors.add(new Object[] { cl, className, processor });
    }
  }
}
