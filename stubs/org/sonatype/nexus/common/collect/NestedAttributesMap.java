// Stand-in for the host's attributes map (not fetchable here): a live view of one attributes
// section.
package org.sonatype.nexus.common.collect;

import java.util.Map;

public class NestedAttributesMap
{
  private final Map<String, Object> backing;

  public NestedAttributesMap(final Map<String, Object> backing) {
    this.backing = backing;
  }

  public Object get(final String key) {
    return backing.get(key);
  }

  public <T> T get(final String key, final Class<T> type) {
    return type.cast(backing.get(key));
  }

  public Object set(final String key, final Object value) {
    return backing.put(key, value);
  }

  public boolean isEmpty() {
    return backing.isEmpty();
  }
}
