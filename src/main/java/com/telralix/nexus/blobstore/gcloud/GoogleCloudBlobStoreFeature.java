/*
 * Defines the licensing feature for the Google Cloud blob store and registers it as a sub-feature
 * of the injected professional feature when it is constructed. Its id constant serves as both the
 * injection name and the result of getId, while its display strings come from a message bundle
 * read once at class load.
 */
package com.telralix.nexus.blobstore.gcloud;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;

/**
 * Sonatype Licensing feature
 */
@Named(GoogleCloudBlobStoreFeature.ID)
public class GoogleCloudBlobStoreFeature
    extends AbstractNexusFeature
{
  public static final String ID = "googleCloudBlobStore";

  @Inject
  public GoogleCloudBlobStoreFeature(final NexusProfessionalFeature nexusProfessionalFeature) {
    // Registration happens inside the constructor, so the feature is attached as soon as the
    // injector creates it.
    nexusProfessionalFeature.registerSubFeature(this);
  }

  private interface Messages extends MessageBundle
  {
    @DefaultMessage("Google Cloud Blob Store")
    String description();

    @DefaultMessage("Google Cloud Blob Store")
    String name();

    @DefaultMessage("Google Cloud Blob Store")
    String shortName();
  }

  /**
   * The three strings below are resolved once here, and each falls back to the same default text.
   */
  private static final Messages messages = I18N.create(Messages.class);

  private static final String DESCRIPTION = messages.description();

  private static final String NAME = messages.name();

  private static final String SHORT_NAME = messages.shortName();

  @Override
  public String getId() {
    return ID;
  }

  public String getName() {
    return NAME;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }
}
