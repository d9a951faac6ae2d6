// Stand-in for the host's database check (not fetchable here): a type may run when its
// @AvailabilityVersion is not newer than the database version that the host gives.
package org.sonatype.nexus.common.db;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;

public class DatabaseCheck
{
  private final String databaseVersion;

  public DatabaseCheck(final String databaseVersion) {
    this.databaseVersion = databaseVersion;
  }

  public boolean isAllowedByVersion(final Class<?> type) {
    AvailabilityVersion availability = type.getAnnotation(AvailabilityVersion.class);
    return availability == null || compare(availability.from(), databaseVersion) <= 0;
  }

  private static int compare(final String left, final String right) {
    String[] leftParts = left.split("\\.");
    String[] rightParts = right.split("\\.");
    for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
      int difference = part(leftParts, i) - part(rightParts, i);
      if (difference != 0) {
        return difference;
      }
    }
    return 0;
  }

  private static int part(final String[] parts, final int index) {
    return index < parts.length ? Integer.parseInt(parts[index]) : 0;
  }
}
