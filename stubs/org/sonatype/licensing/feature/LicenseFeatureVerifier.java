// Stand-in for the maker's licence verifier (not fetchable here). No licence can be installed in
// this stand-in, so it refuses every feature.
package org.sonatype.licensing.feature;

public final class LicenseFeatureVerifier
{
  public boolean verify(final Object feature) {
    return false;
  }
}
