/*
 * Serves a JSON REST API for reading, creating and updating Google Cloud Storage blob store
 * configurations, and for listing a project's Compute Engine regions. Every endpoint first passes
 * checkAllowed, which rejects calls the DatabaseCheck does not allow. Create and update then
 * require the licensed feature and run the request through validation, the model mapper and
 * populateRegion before handing the configuration to BlobStoreManager. Reads go the other way: the
 * stored configuration is type-checked, its account key is replaced by a marker and its region is
 * filled in before it is mapped to the API model. The region listing calls the Compute API
 * directly with application-default credentials and returns only the region names.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.telralix.nexus.blobstore.gcloud.GoogleCloudBlobStoreFeature;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudRegionLookup;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleBlobStoreApiConfigurationMapper;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.rest.Resource;
import org.sonatype.nexus.rest.WebApplicationMessageException;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiConstants.BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;
import static java.util.Optional.ofNullable;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.CREATED;
import static javax.ws.rs.core.Response.Status.FORBIDDEN;
import static javax.ws.rs.core.Response.status;
import static org.sonatype.nexus.blobstore.rest.BlobStoreResourceUtil.createBlobStoreNotFoundException;

@AvailabilityVersion(from = "2.5")
@Named
@Singleton
@Path(GoogleCloudBlobstoreApiResource.RESOURCE_URI)
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class GoogleCloudBlobstoreApiResource
    extends ComponentSupport
    implements Resource, GoogleCloudBlobstoreApiResourceDoc
{
  /**
   * Create posts to this path itself, while the other endpoints append /{name} or
   * /regions/{projectId}.
   */
  static final String RESOURCE_URI = "/v1/blobstores/google";

  static final String ITEMS_NODE = "items";

  static final String NAME_NODE = "name";

  static final String GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL = "https://www.googleapis.com/auth/cloud-platform";

  /**
   * The property is read once when the class loads, so changing googlecloud.compute.url later has
   * no effect. The %s takes the project id: project demo gives
   * <base>/compute/v1/projects/demo/regions.
   */
  static final String GET_REGIONS_URL =
      System.getProperty("googlecloud.compute.url", "https://compute.googleapis.com") + "/compute/v1/projects/%s/regions";

  private final BlobStoreManager blobStoreManager;

  private final GoogleCloudBlobstoreApiValidation validation;

  private final LicenseFeatureVerifier licenseVerifier;

  private final GoogleCloudBlobStoreFeature feature;

  private final GoogleCloudBlobStoreApiModelMapper mapper;

  private final DatabaseCheck databaseCheck;

  private final GoogleCloudRegionLookup googleCloudRegionLookup;

  @Inject
  public GoogleCloudBlobstoreApiResource(
      final BlobStoreManager blobStoreManager,
      final GoogleCloudBlobstoreApiValidation validation,
      final LicenseFeatureVerifier licenseVerifier,
      final GoogleCloudBlobStoreFeature feature,
      final GoogleCloudBlobStoreApiModelMapper mapper,
      final DatabaseCheck databaseCheck,
      final GoogleCloudRegionLookup googleCloudRegionLookup)
  {
    // Only these four are null-checked; a null databaseCheck is instead handled in checkAllowed,
    // which then rejects every request.
    this.blobStoreManager = checkNotNull(blobStoreManager);
    this.validation = checkNotNull(validation);
    this.licenseVerifier = checkNotNull(licenseVerifier);
    this.feature = checkNotNull(feature);
    this.mapper = mapper;
    this.databaseCheck = databaseCheck;
    this.googleCloudRegionLookup = googleCloudRegionLookup;
  }

  @GET
  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:read")
  @Path("/{name}")
  public GoogleCloudBlobstoreApiModel getBlobStore(@PathParam("name") final String blobStoreName) {
    // Runs before the lookup, so a disallowed call gets FORBIDDEN even for a name that does not
    // exist.
    checkAllowed();

    // An absent store yields a not-found error, whereas a store of another type fails inside the
    // chain with BAD_REQUEST.
    return fetchBlobStoreConfiguration(blobStoreName)
        .orElseThrow(() -> createBlobStoreNotFoundException("Google Cloud Storage", blobStoreName));
  }

  @POST
  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:create")
  public Response createBlobStore(@Valid final GoogleCloudBlobstoreApiModel request) throws Exception {
    checkAllowed();

    // The license is checked before validation, so an unlicensed caller gets the license message
    // rather than a validation error.
    verifyProLicense();

    validation.validateCreateRequest(request);
    // Maps the request onto a fresh configuration, then fills a missing region from the region
    // lookup before the store is created.
    BlobStoreConfiguration newConfiguration = populateRegion(mapper.map(blobStoreManager.newConfiguration(), request));

    blobStoreManager.create(newConfiguration);

    return status(CREATED).build();
  }

  @PUT
  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:update")
  @Path("/{name}")
  public void updateBlobStore(
      @PathParam("name") final String blobStoreName,
      @Valid final GoogleCloudBlobstoreApiModel model) throws Exception
  {
    checkAllowed();

    verifyProLicense();

    validation.validateUpdateRequest(model, blobStoreName);
    // Starts from a fresh configuration rather than the stored one; within this method only the
    // two credential attributes below are read from the existing store.
    BlobStoreConfiguration newConfiguration = populateRegion(mapper.map(blobStoreManager.newConfiguration(), model));

    // keep the stored credentials when the request carries none
    Map<String, Object> attributes = newConfiguration.getAttributes().get(CONFIG_KEY);
    // Both values are copied only when the request has neither key. For example, a request with
    // auth_method but no auth_account_key keeps its own auth_method and gets no stored key.
    if (!(attributes.containsKey("auth_method") || attributes.containsKey("auth_account_key"))) {
      Map<String, Object> oldAttributes =
          blobStoreManager.get(blobStoreName).getBlobStoreConfiguration().getAttributes().get(CONFIG_KEY);
      attributes.put("auth_method", oldAttributes.get("auth_method"));
      attributes.put("auth_account_key", oldAttributes.get("auth_account_key"));
    }

    blobStoreManager.update(newConfiguration);
  }

  @GET
  @Override
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:read")
  @Path("/regions/{projectId}")
  public List<String> getRegionsByProjectId(@PathParam("projectId") String projectId) throws Exception {
    checkAllowed();

    try {
      GenericUrl url = new GenericUrl(String.format(GET_REGIONS_URL, projectId));
      HttpRequest request = createRequestFactory().buildGetRequest(url);

      // execute throws HttpResponseException for non-success status codes, which the first catch
      // below handles.
      HttpResponse response = request.execute();
      return parseRegionsResponse(response.parseAsString());
    }
    catch (HttpResponseException e) {
      // This catch must stay ahead of the IOException one because HttpResponseException is a
      // subclass of it. A 404 becomes "Project not found", and any other status passes the Google
      // status code and message through.
      String message = e.getStatusCode() == HttpStatusCodes.STATUS_CODE_NOT_FOUND ? "Project not found" : e.getMessage();
      throw new WebApplicationMessageException(
          e.getStatusCode(),
          message,
          APPLICATION_JSON);
    }
    catch (IOException e) {
      // Other I/O failures, including missing application-default credentials or unparsable JSON,
      // become a 500 carrying the exception message.
      throw new WebApplicationMessageException(Status.INTERNAL_SERVER_ERROR, e.getMessage(),
          APPLICATION_JSON);
    }
  }

  /**
   * Protected so a subclass can supply another factory; each call builds a new transport and loads
   * the credentials again.
   */
  protected HttpRequestFactory createRequestFactory() throws IOException {
    return new NetHttpTransport().createRequestFactory(new HttpCredentialsAdapter(getCredentials()));
  }

  private GoogleCredentials getCredentials() throws IOException {
    // Uses the environment's application-default credentials, narrowed to the cloud-platform OAuth
    // scope.
    return GoogleCredentials.getApplicationDefault().createScoped(
        Collections.singletonList(GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL));
  }

  private List<String> parseRegionsResponse(final String jsonString) throws JsonProcessingException {
    // path returns a missing node rather than null, so a response without items gives an empty
    // list. For example, {"items":[{"name":"us-east1"}]} gives [us-east1], and an item without a
    // name contributes an empty string.
    JsonNode arrayNode = new ObjectMapper().readTree(jsonString).path(ITEMS_NODE);
    return StreamSupport.stream(arrayNode.spliterator(), false)
        .map((node) -> node.path(NAME_NODE).asText())
        .collect(Collectors.toList());
  }

  private void verifyProLicense() {
    // A failed license check is reported as BAD_REQUEST, not FORBIDDEN.
    if (!licenseVerifier.verify(feature)) {
      throw new WebApplicationMessageException(BAD_REQUEST, PRO_LICENSE_REQUIRED_ERROR_MESSAGE, APPLICATION_JSON);
    }
  }

  private Optional<GoogleCloudBlobstoreApiModel> fetchBlobStoreConfiguration(final String blobStoreName) {
    // A null from the manager ends the chain as empty. The type check runs first, so a non-Google
    // store is rejected before its attributes are touched, and the account key is masked before
    // the model is built.
    return ofNullable(blobStoreManager.get(blobStoreName))
        .map(BlobStore::getBlobStoreConfiguration)
        .map(this::ensureBlobStoreTypeIsGoogle)
        .map(this::hideAccountKey)
        .map(this::populateRegion)
        .map(GoogleBlobStoreApiConfigurationMapper::map);
  }

  private BlobStoreConfiguration ensureBlobStoreTypeIsGoogle(final BlobStoreConfiguration configuration) {
    String type = configuration.getType();

    // The comparison ignores case, and a null type fails it.
    if (!StringUtils.equalsIgnoreCase("Google Cloud Storage", type)) {
      throw new WebApplicationMessageException(
          BAD_REQUEST,
          String.format(BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT, configuration.getName()),
          APPLICATION_JSON);
    }
    return configuration;
  }

  private BlobStoreConfiguration hideAccountKey(final BlobStoreConfiguration configuration) {
    // Works on copy(name) rather than on the argument, and returns that copy with the key
    // replaced.
    BlobStoreConfiguration copy = configuration.copy(configuration.getName());

    // The caller sees only one of two marker strings, never the key itself: present-and-encrypted
    // when a key is stored, not-present otherwise.
    if (copy.attributes(CONFIG_KEY).get("auth_account_key", String.class) != null) {
      copy.attributes(CONFIG_KEY).set("auth_account_key", "present-and-encrypted");
    }
    else {
      copy.attributes(CONFIG_KEY).set("auth_account_key", "not-present");
    }

    return copy;
  }

  private void checkAllowed() {
    // Passes only when a DatabaseCheck was injected and it allows this class by version; the class
    // is marked available from 2.5.
    if (databaseCheck != null && databaseCheck.isAllowedByVersion(this.getClass())) {
      return;
    }
    throw new WebApplicationMessageException(FORBIDDEN, "Not allowed during migration process", APPLICATION_JSON);
  }

  private BlobStoreConfiguration populateRegion(final BlobStoreConfiguration configuration) {
    BlobStoreConfiguration copy = configuration.copy(configuration.getName());

    // An existing region is kept; only a missing one triggers the lookup, which receives the copy.
    if (copy.attributes(CONFIG_KEY).get("region", String.class) == null) {
      copy.attributes(CONFIG_KEY).set("region", googleCloudRegionLookup.getRegion(copy));
    }
    return copy;
  }
}
