/*
 * A one-element list backed by a shared array, where the element sits at offset.
 */
package app.util;

import java.util.Objects;

public final class SingletonImmutableList extends app.util.ImmutableList {


  public SingletonImmutableList(/* NULLABLE */ Object[] elements, int offset) {
    super();
    this.elements = elements;
    this.offset = offset;
    length = 1;
  }


  @Override
  public final Object get(int index) {
    Objects.checkIndex(index, length);
    // checkIndex allows only index 0 because length is 1, so this reads elements[offset]; a null
    // there throws instead of being returned.
    int i1 = index + index + offset;
    Object o = elements[i1];
    Objects.requireNonNull(o);
    return o;
  }


  @Override
  public final int size() {
    return length;
  }


  public transient final /* NULLABLE */ Object[] elements;
  public transient final int length;
  public transient final int offset;

}
