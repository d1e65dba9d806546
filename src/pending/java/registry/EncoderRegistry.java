/*
 * Encoders are kept in registration order, and a lookup returns the first entry whose class is the
 * requested class or a supertype of it.
 */
package registry;

import java.util.ArrayList;
import java.util.List;

import load.Encoder;

/**
 * A class for associating {@link Encoder}s with data classes.
 */
public class EncoderRegistry {
  private final List<Entry<?>> encoders = new ArrayList<>();

  public synchronized <T> void register(Class<T> dataClass, Encoder<T> encoder) {
    encoders.add(new Entry<>(dataClass, encoder));
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> Encoder<T> getEncoder(Class<T> dataClass) {
    // The first match wins, so a supertype registered before a subtype shadows it; null means no
    // entry matches.
    for (Entry<?> entry : encoders) {
      if (entry.handles(dataClass)) {
        return (Encoder<T>) entry.encoder;
      }
    }
    return null;
  }

  private static final class Entry<T> {
    private final Class<T> dataClass;
    final Encoder<T> encoder;

    Entry(Class<T> dataClass, Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    boolean handles(Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
