// Stand-in for the host, the repository manager that loads this plug-in, which is not rebuilt
// here: it creates the plug-in's classes as the host's injection would, hands in the stand-ins,
// and serves the REST resource at http://127.0.0.1:8081/service/rest. It checks no users or
// permissions. Stored configurations come from a JSON file (by default stubs/host/blobstores.json)
// and the database version from the system property host.databaseVersion (default 2.6).
package host;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.blobstore.gcloud.GoogleCloudBlobStoreFeature;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudCredentialsProvider;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudRegionLookup;
import com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiResource;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import javax.ws.rs.ext.ContextResolver;

import org.jboss.resteasy.plugins.server.sun.http.HttpContextBuilder;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.db.DatabaseCheck;

public final class ExampleHost
{
  private ExampleHost() {
  }

  /**
   * Arguments: [stored configurations file, default stubs/host/blobstores.json].
   */
  public static void main(final String[] args) throws Exception {
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    List<BlobStoreConfiguration> stored = new ObjectMapper().readValue(
        new File(args.length > 0 ? args[0] : "stubs/host/blobstores.json"),
        new TypeReference<List<BlobStoreConfiguration>>() { });
    stored.forEach(blobStoreManager::create);
    DatabaseCheck databaseCheck = new DatabaseCheck(System.getProperty("host.databaseVersion", "2.6"));
    serve(8081, createResource(blobStoreManager, databaseCheck));
    System.out.println("Host example serving http://127.0.0.1:8081/service/rest");
  }

  public static GoogleCloudBlobstoreApiResource createResource(
      final BlobStoreManager blobStoreManager,
      final DatabaseCheck databaseCheck) throws Exception
  {
    GoogleCloudCredentialsProvider credentialsProvider = new GoogleCloudCredentialsProvider();
    return new GoogleCloudBlobstoreApiResource(
        blobStoreManager,
        new GoogleCloudBlobstoreApiValidation(blobStoreManager),
        new LicenseFeatureVerifier(),
        new GoogleCloudBlobStoreFeature(new NexusProfessionalFeature()),
        new GoogleCloudBlobStoreApiModelMapper(credentialsProvider),
        databaseCheck,
        new GoogleCloudRegionLookup(blobStoreManager, credentialsProvider));
  }

  public static HttpServer serve(final int port, final Object resource) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    HttpContextBuilder contextBuilder = new HttpContextBuilder();
    contextBuilder.getDeployment().getResources().add(resource);
    // Like the host, JSON bodies may carry what the models only write, such as a read's "type".
    contextBuilder.getDeployment().getProviders().add(new LenientJson());
    contextBuilder.setPath("/service/rest");
    HttpContext context = contextBuilder.bind(server);
    // The JDK keeps exchange attributes on the context, where RESTEasy would find one request's
    // validation errors again in the next: each request starts without them. The server handles
    // one exchange at a time.
    context.getFilters().add(Filter.beforeHandler("clear attributes", exchange -> context.getAttributes().clear()));
    server.start();
    return server;
  }

  private static final class LenientJson
      implements ContextResolver<ObjectMapper>
  {
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public ObjectMapper getContext(final Class<?> type) {
      return mapper;
    }
  }
}
