package com.telralix.nexus.blobstore.gcloud.internal.rest;

import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.core.Response;

/**
 * REST API documentation of {@link GoogleCloudBlobstoreApiResource}.
 */
@Api(value = "Blob store")
public interface GoogleCloudBlobstoreApiResourceDoc
{
  @ApiOperation("Get a Google Cloud Storage blob store configuration by name")
  @ApiResponses({
      @ApiResponse(code = 200, message = "Google Cloud Storage blob store configuration"),
      @ApiResponse(code = 400, message = "The blob store is not a Google Cloud Storage blob store"),
      @ApiResponse(code = 403, message = "Not allowed during migration process"),
      @ApiResponse(code = 404, message = "No blob store with that name")
  })
  GoogleCloudBlobstoreApiModel getBlobStore(@ApiParam("Name of the blob store") String blobStoreName);

  @ApiOperation("Create a Google Cloud Storage blob store")
  @ApiResponses({
      @ApiResponse(code = 201, message = "Google Cloud Storage blob store created"),
      @ApiResponse(code = 400, message = "Invalid request or Pro license required"),
      @ApiResponse(code = 403, message = "Not allowed during migration process")
  })
  Response createBlobStore(@Valid GoogleCloudBlobstoreApiModel request) throws Exception;

  @ApiOperation("Update a Google Cloud Storage blob store configuration by name")
  @ApiResponses({
      @ApiResponse(code = 204, message = "Google Cloud Storage blob store updated"),
      @ApiResponse(code = 400, message = "Invalid request or Pro license required"),
      @ApiResponse(code = 403, message = "Not allowed during migration process"),
      @ApiResponse(code = 404, message = "No blob store with that name")
  })
  void updateBlobStore(
      @ApiParam("Name of the blob store to update") String blobStoreName,
      @Valid GoogleCloudBlobstoreApiModel model) throws Exception;

  @ApiOperation("List the regions of a Google Cloud project")
  @ApiResponses({
      @ApiResponse(code = 200, message = "Names of the project's regions"),
      @ApiResponse(code = 403, message = "Not allowed during migration process"),
      @ApiResponse(code = 404, message = "Project not found"),
      @ApiResponse(code = 500, message = "Google Cloud could not be reached or no credentials were found")
  })
  List<String> getRegionsByProjectId(@ApiParam("Google Cloud project ID") String projectId) throws Exception;
}
