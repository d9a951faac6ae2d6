package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

/**
 * Names in the stored configuration of a Google Cloud Storage blob store.
 */
public class GoogleCloudConfigurationConstants
{
  /**
   * The attributes section that holds the bucket, project, region, credentials and encryption
   * settings.
   */
  public static final String CONFIG_KEY = "google cloud storage";

  /**
   * Holds constants only and is never instantiated.
   */
  private GoogleCloudConfigurationConstants() {
    // no-op
  }
}
