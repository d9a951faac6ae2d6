// Stand-in for the maker's licensing extension API (not fetchable here): the base of a licence
// feature, with the members that GoogleCloudBlobStoreFeature overrides.
package com.telralix.nexus.licensing.ext;

public abstract class AbstractNexusFeature
{
  public abstract String getId();

  public abstract String getShortName();
}
