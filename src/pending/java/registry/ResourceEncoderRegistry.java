/*
 * Keeps ResourceEncoders in a list searched front to back and returns the first one registered for
 * the requested class or a supertype of it. register appends and add prepends, so add gives an
 * encoder priority over all existing entries.
 */
package registry;

import java.util.ArrayList;
import java.util.List;

import load.ResourceEncoder;

public class ResourceEncoderRegistry {
  private final List<Entry<?>> encoders = new ArrayList<>();

  @SuppressWarnings("rawtypes")
  public synchronized <Z> void register(Class<Z> resourceClass, ResourceEncoder<Z> encoder) {
    encoders.add(new Entry(resourceClass, encoder));
  }

  @SuppressWarnings("unchecked")
  public synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> resourceClass) {
    // A null result means no entry matches; an entry for Object would match every class.
    for (int i = 0, size = encoders.size(); i < size; i++) {
      Entry<?> entry = encoders.get(i);
      if (entry.handles(resourceClass)) {
        return (ResourceEncoder<Z>) entry.encoder;
      }
    }
    return null;
  }

  @SuppressWarnings("rawtypes")
  public synchronized <Z> void add(Class<Z> resourceClazz, ResourceEncoder<Z> encoder) {
    encoders.add(0, new Entry(resourceClazz, encoder));
  }

  private static final class Entry<T> {
    private final Class<T> dataClass;
    final ResourceEncoder<T> encoder;

    Entry(Class<T> dataClass, ResourceEncoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    /**
     * Matches when the requested class equals or extends the registered one, not the other way
     * round.
     */
    boolean handles(Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
