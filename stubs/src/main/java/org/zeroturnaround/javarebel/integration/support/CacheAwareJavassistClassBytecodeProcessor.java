// Stand-in for the host's SDK: a processor whose output is cached, keyed by the class's bytes
// and by its caching policy.
package org.zeroturnaround.javarebel.integration.support;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassPool;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {
  private static final Map<List<Object>, byte[]> cache = new ConcurrentHashMap<List<Object>, byte[]>();

  /** What else than the class's bytes the output depends on. */
  protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
    return CachingPolicy.keyOnFlags();
  }

  byte[] process(ClassPool cp, ClassLoader cl, byte[] bytes) throws Exception {
    List<Object> key = Arrays.<Object>asList(getClass(), getCachingPolicy(cp, cl).key, ByteBuffer.wrap(bytes.clone()));
    byte[] result = cache.get(key);
    if (result == null) {
      cache.put(key, result = super.process(cp, cl, bytes));
    }
    return result;
  }

  public static class CachingPolicy {
    final String key;

    private CachingPolicy(String key) {
      this.key = key;
    }

    public static CachingPolicy keyOnFlags(boolean... flags) {
      return new CachingPolicy(Arrays.toString(flags));
    }
  }
}
