package com.telralix.nexus.blobstore.gcloud.internal.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.blobstore.gcloud.GoogleCloudBlobStoreFeature;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudCredentialsProvider;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleBlobStoreApiConfigurationMapper;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucket;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketAuthentication;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketConfiguration;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiEncryption;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;
import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;
import gcloud.GoogleCloudStandIn;
import host.ExampleHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.rest.BlobStoreApiSoftQuota;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.rest.ValidationErrorsException;

import static com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the resource, served by the host example and backed by the Google Cloud stand-in,
 * and what its calls behind the Pro licence do.
 */
class GoogleCloudBlobstoreApiResourceTest
{
  private static final String KMS_KEY = "projects/p1/locations/us/keyRings/r1/cryptoKeys/k1";

  private static final HttpClient client = HttpClient.newHttpClient();

  private static final BlobStoreManager blobStoreManager = new BlobStoreManager();

  private static GoogleCloudCredentialsProvider credentialsProvider;

  private static HttpServer googleCloud;

  private static HttpServer host;

  private static String accountKey;

  @BeforeAll
  static void start() throws Exception {
    googleCloud = GoogleCloudStandIn.start(Integer.getInteger("test.standin.port"), Paths.get("stubs/gcloud/google-cloud.json"));
    host = ExampleHost.serve(0, ExampleHost.createResource(blobStoreManager, new DatabaseCheck("2.6")));
    credentialsProvider = new GoogleCloudCredentialsProvider();
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    String privateKey = "-----BEGIN PRIVATE KEY-----\n"
        + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
        + "\n-----END PRIVATE KEY-----\n";
    accountKey = new ObjectMapper().writeValueAsString(Map.of(
        "type", "service_account",
        "project_id", "example-project",
        "private_key_id", "key-1",
        "private_key", privateKey,
        "client_email", "blobstore@example-project.iam.gserviceaccount.com",
        "client_id", "1",
        "token_uri", "http://127.0.0.1:" + Integer.getInteger("test.standin.port") + "/token"));
    BlobStoreConfiguration files = blobStoreManager.newConfiguration();
    files.setName("files");
    files.setType("File");
    blobStoreManager.create(files);
  }

  @AfterAll
  static void stop() {
    host.stop(0);
    googleCloud.stop(0);
  }

  @Test
  void readMasksTheAccountKeyAndFillsTheRegionOnACopy() throws Exception {
    BlobStoreConfiguration stored = createBehindLicence(model("read", accountKey));

    HttpResponse<String> response = call("GET", "/read", null);

    assertEquals(200, response.statusCode());
    JsonNode body = new ObjectMapper().readTree(response.body());
    assertEquals("present-and-encrypted", body.at("/bucketConfiguration/bucketSecurity/accountKey").asText());
    assertEquals("europe-west1", body.at("/bucketConfiguration/bucket/region").asText());
    assertEquals(1024, body.at("/softQuota/limit").asLong());
    NestedAttributesMap storedAttributes = stored.attributes(CONFIG_KEY);
    assertNotEquals("present-and-encrypted", storedAttributes.get("auth_account_key"));
    assertNull(storedAttributes.get("region"));
    GoogleCloudBlobstoreApiModel resent = new ObjectMapper().configure(FAIL_ON_UNKNOWN_PROPERTIES, false)
        .readValue(response.body(), GoogleCloudBlobstoreApiModel.class);
    assertNull(new GoogleCloudBlobStoreApiModelMapper(credentialsProvider).map(blobStoreManager.newConfiguration(), resent)
        .attributes(CONFIG_KEY).get("auth_account_key"));
  }

  @Test
  void readRefusesUnknownNamesOtherTypesAndOldDatabases() throws Exception {
    assertEquals(404, call("GET", "/unknown", null).statusCode());
    HttpResponse<String> otherType = call("GET", "/files", null);
    assertEquals(400, otherType.statusCode());
    assertEquals("Blob store 'files' is not a Google Cloud Storage blob store", otherType.body());

    GoogleCloudBlobstoreApiResource migrating = ExampleHost.createResource(blobStoreManager, new DatabaseCheck("2.4"));
    WebApplicationException refused = assertThrows(WebApplicationException.class, () -> migrating.getBlobStore("files"));
    assertEquals(403, refused.getResponse().getStatus());
  }

  @Test
  void createAndUpdateNeedAValidBodyAndTheProLicence() throws Exception {
    String body = new ObjectMapper().writeValueAsString(model("files", null));

    HttpResponse<String> noName = call("POST", "", "{\"bucketConfiguration\":{\"bucket\":{\"name\":\"b\"}}}");
    assertEquals(400, noName.statusCode());
    assertTrue(noName.body().contains("createBlobStore.arg0.name"), noName.body());
    for (HttpResponse<String> response : List.of(call("POST", "", body.replace("files", "new")), call("PUT", "/files", body))) {
      assertEquals(400, response.statusCode());
      assertEquals(GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE, response.body());
    }
    assertFalse(blobStoreManager.exists("new"));
    assertEquals("File", blobStoreManager.get("files").getBlobStoreConfiguration().getType());
  }

  @Test
  void createBehindTheLicenceStoresTheMappedRequestWithAnEncryptedAccountKey() throws Exception {
    BlobStoreConfiguration stored = createBehindLicence(model("created", accountKey));

    assertSame(stored, blobStoreManager.get("created").getBlobStoreConfiguration());
    String storedKey = stored.attributes(CONFIG_KEY).get("auth_account_key", String.class);
    assertNotEquals(accountKey, storedKey);
    assertFalse(storedKey.contains("PRIVATE KEY"));
    ServiceAccountCredentials credentials = (ServiceAccountCredentials) credentialsProvider.getCredentials(stored);
    assertEquals("blobstore@example-project.iam.gserviceaccount.com", credentials.getClientEmail());
    GoogleCloudBlobstoreApiModel read = GoogleBlobStoreApiConfigurationMapper.map(stored);
    GoogleCloudBlobStoreApiBucket bucket = read.getBucketConfiguration().getBucket();
    assertEquals(List.of("example-eu-bucket", "example-project", "nexus"),
        List.of(bucket.getName(), bucket.getProjectId(), bucket.getPrefix()));
    assertEquals(KMS_KEY, read.getBucketConfiguration().getEncryption().getEncryptionKey());
    assertEquals("accountKey", read.getBucketConfiguration().getBucketSecurity().getAuthenticationMethod());
    assertEquals(1024L, read.getSoftQuota().getLimit());
    assertEquals("spaceUsedQuota", read.getSoftQuota().getType());
  }

  @Test
  void createBehindTheLicenceTakesTheAdvancedConnectionFromJsonAndReadsItBack() throws Exception {
    createBehindLicence(new ObjectMapper().readValue("{\"name\":\"json\",\"bucketConfiguration\":{"
        + "\"bucket\":{\"name\":\"example-bucket\",\"region\":\"us-central1\"},"
        + "\"security\":{\"authenticationMethod\":\"applicationDefault\"},"
        + "\"advancedConnection\":{\"endpoint\":\"http://127.0.0.1:1\",\"maxConnectionPoolSize\":8}}}",
        GoogleCloudBlobstoreApiModel.class));

    JsonNode read = new ObjectMapper().readTree(call("GET", "/json", null).body()).path("bucketConfiguration");
    assertEquals("applicationDefault", read.at("/bucketSecurity/authenticationMethod").asText());
    assertEquals("http://127.0.0.1:1", read.at("/advancedConnection/endpoint").asText());
    assertEquals(8, read.at("/advancedConnection/maxConnectionPoolSize").asInt());
  }

  @Test
  void validateCreateRequestRefusesTakenNamesAndGathersFieldErrors() {
    GoogleCloudBlobstoreApiValidation validation = new GoogleCloudBlobstoreApiValidation(blobStoreManager);

    WebApplicationException taken = assertThrows(WebApplicationException.class,
        () -> validation.validateCreateRequest(model("files", null)));
    assertEquals(400, taken.getResponse().getStatus());
    GoogleCloudBlobstoreApiModel blankWithBadKey = new GoogleCloudBlobstoreApiModel(" ", null,
        new GoogleCloudBlobStoreApiBucketConfiguration(new GoogleCloudBlobStoreApiBucket("b", null, null, null), null,
            new GoogleCloudBlobStoreApiEncryption("kmsManagedEncryption", "projects/p_1/locations/us"), null));
    String message = errorMessage(assertThrows(ValidationErrorsException.class,
        () -> validation.validateCreateRequest(blankWithBadKey)));
    assertTrue(message.startsWith("Blob store name cannot be empty,KMS managed encryption key must match"), message);
  }

  @Test
  void validateUpdateRequestRefusesMissingStoresAndGathersRenameAndTypeErrors() {
    GoogleCloudBlobstoreApiValidation validation = new GoogleCloudBlobstoreApiValidation(blobStoreManager);

    WebApplicationException missing = assertThrows(WebApplicationException.class,
        () -> validation.validateUpdateRequest(model("missing", null), "missing"));
    assertEquals(404, missing.getResponse().getStatus());
    String message = errorMessage(assertThrows(ValidationErrorsException.class,
        () -> validation.validateUpdateRequest(model("renamed", null), "files")));
    assertEquals("Renaming a Google Cloud Storage blob store name is not supported,"
        + "Blob store 'files' is not a Google Cloud Storage blob store", message);
  }

  @Test
  void regionsOfAProjectOrNotFound() throws Exception {
    HttpResponse<String> regions = call("GET", "/regions/example-project", null);
    assertEquals(200, regions.statusCode());
    assertEquals("[\"us-central1\",\"europe-west1\",\"asia-east1\"]", regions.body());

    HttpResponse<String> unknown = call("GET", "/regions/unknown-project", null);
    assertEquals(404, unknown.statusCode());
    assertEquals("Project not found", unknown.body());
  }

  @Test
  void theLicenceFeatureRegistersItselfWithTheProFeature() {
    List<AbstractNexusFeature> registered = new ArrayList<>();
    GoogleCloudBlobStoreFeature feature = new GoogleCloudBlobStoreFeature(new NexusProfessionalFeature()
    {
      @Override
      public void registerSubFeature(final AbstractNexusFeature subFeature) {
        registered.add(subFeature);
      }
    });

    assertEquals(List.of(feature), registered);
    assertEquals("googleCloudBlobStore", feature.getId());
    assertEquals("Google Cloud Blob Store", feature.getShortName());
  }

  /**
   * What createBlobStore does once the licence is verified, which no licence here allows.
   */
  private static BlobStoreConfiguration createBehindLicence(final GoogleCloudBlobstoreApiModel request) {
    new GoogleCloudBlobstoreApiValidation(blobStoreManager).validateCreateRequest(request);
    BlobStoreConfiguration configuration =
        new GoogleCloudBlobStoreApiModelMapper(credentialsProvider).map(blobStoreManager.newConfiguration(), request);
    blobStoreManager.create(configuration);
    return configuration;
  }

  private static GoogleCloudBlobstoreApiModel model(final String name, final String accountKey) {
    BlobStoreApiSoftQuota softQuota = new BlobStoreApiSoftQuota();
    softQuota.setType("spaceUsedQuota");
    softQuota.setLimit(1024L);
    return new GoogleCloudBlobstoreApiModel(name, softQuota, new GoogleCloudBlobStoreApiBucketConfiguration(
        new GoogleCloudBlobStoreApiBucket("example-eu-bucket", "example-project", null, "nexus"),
        new GoogleCloudBlobStoreApiBucketAuthentication(accountKey == null ? "applicationDefault" : "accountKey", accountKey),
        new GoogleCloudBlobStoreApiEncryption("kmsManagedEncryption", KMS_KEY),
        null));
  }

  @SuppressWarnings("unchecked")
  private static String errorMessage(final ValidationErrorsException exception) {
    List<Map<String, String>> errors = (List<Map<String, String>>) exception.getResponse().getEntity();
    return errors.get(0).get("message");
  }

  private static HttpResponse<String> call(final String method, final String path, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getAddress().getPort()
            + "/service/rest/v1/blobstores/google" + path))
        .header("Content-Type", "application/json")
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
        .build();
    return client.send(request, BodyHandlers.ofString());
  }
}
