/*
 * Caches LoadPaths per data, resource and transcode class triple. When no path exists it stores a
 * shared sentinel, so callers can tell "none possible" from "not computed yet". get returns null
 * only for a triple that was never put, and isEmptyLoadPath recognizes the sentinel.
 */
package registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.util.MultiClassKey;

import androidx.collection.ArrayMap;

public class LoadPathCache {
  /**
   * A LoadPath over Object with one decode path that has no decoders; only its identity as the
   * marker matters in this class.
   */
  private static final LoadPath<?, ?, ?> NO_PATHS_SIGNAL = new LoadPath<>(Object.class,
      Object.class, Object.class,
      Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
          Collections.emptyList(),
          new UnitTranscoder<>(),
          null)), null);

  private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
  private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

  private MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass,
      Class<?> transcodeClass) {
    // Same reuse scheme as ClassListCache: the spare key is taken exclusively, mutated, used for
    // the lookup, then put back after the synchronized block.
    MultiClassKey key = keyRef.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    final LoadPath<Data, TResource, Transcode> result;
    MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
    synchronized (cache) {
      //noinspection unchecked
      result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
    }
    keyRef.set(key);
    return result;
  }

  public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass,
      LoadPath<?, ?, ?> path) {
    synchronized (cache) {
      // A new key object is stored because the shared lookup key keeps being mutated.
      cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass),
          path == null ? NO_PATHS_SIGNAL : path);
    }
  }

  public boolean isEmptyLoadPath(LoadPath<?, ?, ?> path) {
    return NO_PATHS_SIGNAL.equals(path);
  }

}
