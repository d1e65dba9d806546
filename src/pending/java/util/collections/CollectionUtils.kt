package util.collections

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.d_2

/**
 * @return Collection containing the elements of both collection1 and collection.
 * It is not necessarily a new collection: collection1 is returned when collection is empty
 * (and is extended in place when it is a LinkedHashSet), collection when collection1 is null.
 */
fun <T> union(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
  // The result is null when collection is empty and collection1 is null.
  if (collection.isEmpty()) {
    return collection1
  }
  if (collection1 == null) {
    return collection
  }
  var result: Collection<T> = collection1
  // A LinkedHashSet passed by the caller is changed in place. Anything else is copied, so
  // duplicates drop out and first-seen order is kept.
  if (collection1 is LinkedHashSet<*>) {
    (result as LinkedHashSet<T>).addAll(collection)
  } else {
    result = LinkedHashSet(collection1)
    result.addAll(collection)
  }
  return result
}

fun nonEmptyScopes(scopes: Iterable<MemberScope?>): d_2<MemberScope> {
  val result = d_2<MemberScope>()
  for (scope in scopes) {
    // skip null scopes and MemberScope.a_2.b
    if (scope != null && scope !== MemberScope.a_2.b) {
      result.add(scope)
    }
  }
  return result
}
