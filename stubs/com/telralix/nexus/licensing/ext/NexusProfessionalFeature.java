// Stand-in for the maker's Pro licence feature (not fetchable here): it keeps the sub-features
// registered with it.
package com.telralix.nexus.licensing.ext;

import java.util.ArrayList;
import java.util.List;

public class NexusProfessionalFeature
{
  private final List<AbstractNexusFeature> subFeatures = new ArrayList<>();

  public void registerSubFeature(final AbstractNexusFeature feature) {
    subFeatures.add(feature);
  }
}
