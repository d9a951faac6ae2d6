// Stand-in for the host's blob store configuration (not fetchable here): a name, a type and
// attributes in named sections.
package org.sonatype.nexus.blobstore.api;

import java.util.HashMap;
import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public class BlobStoreConfiguration
{
  private String name;

  private String type;

  private final Map<String, Map<String, Object>> attributes = new HashMap<>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public Map<String, Map<String, Object>> getAttributes() {
    return attributes;
  }

  /**
   * The live section of that name, created when absent.
   */
  public NestedAttributesMap attributes(final String key) {
    return new NestedAttributesMap(attributes.computeIfAbsent(key, k -> new HashMap<>()));
  }

  /**
   * A deep copy under the given name: changes to it never reach this configuration.
   */
  public BlobStoreConfiguration copy(final String name) {
    BlobStoreConfiguration copy = new BlobStoreConfiguration();
    copy.setName(name);
    copy.setType(type);
    attributes.forEach((key, section) -> copy.attributes.put(key, new HashMap<>(section)));
    return copy;
  }
}
