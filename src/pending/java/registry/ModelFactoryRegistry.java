package registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import load.ModelLoaderFactory;

/**
 * Maintains {@link ModelLoaderFactory}s grouped by tag, looked up in the order of the tags for
 * given model and resource classes.
 */
public class ModelFactoryRegistry {
  /**
   * Tags in first-use order. build and getDataClasses walk the tags in this order, then each tag's
   * list in order.
   */
  private final List<String> orderedTags = new ArrayList<>();
  private final Map<String, List<Entry<?, ?>>> entries = new HashMap<>();

  /**
   * The first time a tag is seen, it is added at the end of the order.
   */
  private synchronized List<Entry<?, ?>> getOrAddEntryList(String tag) {
    if (!orderedTags.contains(tag)) {
      orderedTags.add(tag);
    }

    List<Entry<?, ?>> entry = entries.get(tag);
    if (entry == null) {
      entry = new ArrayList<>();
      entries.put(tag, entry);
    }

    return entry;
  }

  /**
   * Appends the new {@link ModelLoaderFactory} to the end of the list registered under the given
   * tag.
   *
   * @param tag the tag of the list to add to
   * @param factory The factory to register.
   * @param modelClass The model class (T) the factory converts from.
   * @param resourceClass The resource class (R) the factory converts to.
   */
  public synchronized <T, R> void append(String tag, ModelLoaderFactory<T, R> factory, Class<T> modelClass,
      Class<R> resourceClass) {
    getOrAddEntryList(tag).add(new Entry<>(modelClass, resourceClass, factory));
  }

  /**
   * Returns matching factories ordered by tag, then by position within each tag's list. The list
   * is empty if none match.
   */
  public synchronized <T, R> List<ModelLoaderFactory<T, R>> build(
      Class<T> modelClass, Class<R> resourceClass) {
    List<ModelLoaderFactory<T, R>> factories = new ArrayList<>();
    for (String bucket : orderedTags) {
      List<Entry<?, ?>> entries = this.entries.get(bucket);
      // A tag can be in the order without a list, for example one only named in tearDown.
      if (entries != null) {
        for (Entry<?, ?> entry : entries) {
          if (entry.handles(modelClass, resourceClass)) {
            @SuppressWarnings("unchecked") // Checked by handles
                Entry<T, R> castEntry = (Entry<T, R>) entry;
            factories.add(castEntry.factory);
          }
        }
      }
    }

    return factories;
  }

  /**
   * Returns the distinct resource classes of matching entries, in the same order as build, each
   * kept at its first position.
   */
  public synchronized <T, R> List<Class<R>> getDataClasses(
      Class<T> modelClass, Class<R> resourceClass) {
    List<Class<R>> result = new ArrayList<>();
    for (String bucket : orderedTags) {
      List<Entry<?, ?>> entries = this.entries.get(bucket);
      if (entries != null) {
        for (Entry<?, ?> entry : entries) {
          if (entry.handles(modelClass, resourceClass)) {
            @SuppressWarnings("unchecked") // Checked by handles
                Entry<T, R> castEntry = (Entry<T, R>) entry;
            if (!result.contains(castEntry.resourceClass)) {
              result.add(castEntry.resourceClass);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Adds the new {@link ModelLoaderFactory} to the front of the list registered under the given
   * tag.
   *
   * @param tag the tag of the list to add to
   * @param factory The factory to register.
   * @param modelClass The model class (T) the factory converts from.
   * @param resourceClass The resource class (R) the factory converts to.
   */
  public synchronized <T, R> void insert(
      String tag, ModelLoaderFactory<T, R> factory, Class<T> modelClass, Class<R> resourceClass) {
    List<Entry<?, ?>> entry = getOrAddEntryList(tag);
    // At index 0, this factory comes before earlier ones of the same tag, but still after all
    // factories of earlier tags.
    entry.add(0, new Entry<>(modelClass, resourceClass, factory));
  }

  /**
   * Reorders tags: those given come first in the given order, then the previous tags not given, in
   * their old order. Lists are kept. For example, [a, b, c] with tags [c, x] becomes [c, x, a, b].
   * A tag repeated in tags appears twice in the order, and its factories are then returned twice.
   */
  public synchronized void tearDown(List<String> tags) {
    List<String> previouslyOrderedTags = new ArrayList<>(orderedTags);
    orderedTags.clear();
    for (String tag : tags) {
      orderedTags.add(tag);
    }

    for (String tag : previouslyOrderedTags) {
      if (!tags.contains(tag)) {
        orderedTags.add(tag);
      }
    }
  }

  private static class Entry<T, R> {
    final Class<R> resourceClass;
    final ModelLoaderFactory<T, R> factory;
    private final Class<T> modelClass;

    public Entry(Class<T> modelClass, Class<R> resourceClass, ModelLoaderFactory<T, R> factory) {
      this.modelClass = modelClass;
      this.resourceClass = resourceClass;
      this.factory = factory;
    }

    /**
     * The entry's model class must be the asked class or a supertype of it, and the asked resource
     * class must be the entry's resource class or a supertype of it.
     */
    public boolean handles(Class<?> modelClass, Class<?> resourceClass) {
      return this.modelClass.isAssignableFrom(modelClass) && resourceClass
          .isAssignableFrom(this.resourceClass);
    }
  }
}
