package com.valtarex.mtp.core.module.appmanager;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.appmanager.AppManagerConstants.InstallationPhase;
import com.valtarex.mtp.core.module.appmanager.resolve.Util;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.valtarex.taf.commons.appmanager.model.AppManagerApplication;
import com.valtarex.taf.commons.appmanager.model.AppStoreApplication;
import com.valtarex.taf.commons.appmanager.model.BundleState;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.StreamSupport;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service responsible for retrieving information from the AppStore
 */
@Component
public class AppStoreService {

    protected static final String HTTP_HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    protected static final String ENCODING_GZIP = "gzip";

    private static ObjectMapper MAPPER = new ObjectMapper();
    
    @Autowired
    private RegistryService registryService;

    @Autowired
    private AppManagerController appController;

    @Autowired
    private TAFAppInstaller tafAppInstaller;
    
    @Autowired
    private TAFAppUninstaller tafAppUninstaller;

    /**
     * Retrieves all applications
     * 
     * @param tafClientRequest
     * @return
     */
    public List<AppStoreApplication> getApplications(HttpServletRequest tafClientRequest) {
        try (CloseableHttpClient client = getAppStoreHttpClient()) {
            HttpGet request = new HttpGet(getAppStoreURI());

            String acceptLanguage = tafClientRequest.getHeader(HttpHeaders.ACCEPT_LANGUAGE);
            if (acceptLanguage != null) {
                request.setHeader(HttpHeaders.ACCEPT_LANGUAGE, acceptLanguage);
            }

            request.setHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
            return getApplications(client, request);
        } catch (ClientProtocolException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_INVALID_PROTOCOL, e.getMessage());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Retrieves one application from the AppStore
     * 
     * @param tafClientRequest if present, it will try to get the localized content
     * @param id the application id from the AppStore
     * @return the application or null if not present or id is invalid
     */
    public AppStoreApplication getApplication(HttpServletRequest tafClientRequest, String id) {
        try (CloseableHttpClient client = getAppStoreHttpClient()) {
            URI uri = buildURI(id);
            HttpGet request = new HttpGet(uri);

            if (tafClientRequest != null) {
                String acceptLanguage = tafClientRequest.getHeader(HttpHeaders.ACCEPT_LANGUAGE);

                if (acceptLanguage != null) {
                    request.setHeader(HttpHeaders.ACCEPT_LANGUAGE, acceptLanguage);
                }
            }

            request.setHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
            return getApplication(client, request);
        } catch (ClientProtocolException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_INVALID_PROTOCOL, e.getMessage());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Calls the http request get and parses the http output in order
     * to instantiate one application.<br>
     * 
     * @param client the client used to perform the get operation
     * @param request the get request
     * @return the application if the response was successful  (same as status 200) or null if not found (same as status 404)
     * @throws IOException 
     */
    private AppStoreApplication getApplication(CloseableHttpClient client, HttpGet request) throws IOException {
        try (CloseableHttpResponse response = client.execute(request, getAppStoreHttpContext())) {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 404) {
                return null;
            }

            validateResponse(response);

            HttpEntity entity = response.getEntity();
            ContentType contentType = ContentType.get(entity);
            if (!ContentType.APPLICATION_JSON.getMimeType()
                    .equals(contentType.getMimeType())) {
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_UNSUPPORTED_CONTENT_TYPE,
                        contentType.getMimeType());
            }

            JsonNode application = parseJson(getResponseBody(response));
            if (application != null && application.isObject()) {
                return new AppStoreApplication((ObjectNode)application);
            } else {
                return null;
            }
        }

    }

    /**
     * Calls the http request get and parses the http output in order
     * to instantiate a list of applications.<br>
     * 
     * @param client the client used to perform the get operation
     * @param request the get request
     * @return a list of applications. If the response is not a JSON array,<br>
     * it will return an empty list.
     * @throws IOException 
     */
    private List<AppStoreApplication> getApplications(CloseableHttpClient client, HttpGet request) throws IOException {
        try (CloseableHttpResponse response = client.execute(request, getAppStoreHttpContext())) {
            validateResponse(response);
            HttpEntity entity = response.getEntity();
            ContentType contentType = ContentType.get(entity);
            if (!ContentType.APPLICATION_JSON.getMimeType()
                    .equals(contentType.getMimeType())) {
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_UNSUPPORTED_CONTENT_TYPE,
                        contentType.getMimeType());
            }

            List<AppStoreApplication> applications = new ArrayList<>();
            JsonNode applicationsArray = parseJson(getResponseBody(response));
            
            if (applicationsArray == null || !applicationsArray.isArray()) {
                return applications;
            }

            StreamSupport.stream(applicationsArray.spliterator(), false)
                .filter(JsonNode::isObject)
                .forEach(application -> applications.add(new AppStoreApplication((ObjectNode)application)));
            return applications;
        }
    }

    /**
     * Retrieves the application bundle file only
     * 
     * @param id the application identifier
     * @param path the path of the file inside the application
     * @return a multipart containing the bundle file
     */
    public MultipartFile getApplicationFile(String id, String path) {
        return getApplicationFile(buildURI(id, path));
    }

    /**
     * Retrieves the application bundle file only
     * 
     * @param uri the application bundle
     * @return a multipart containing the bundle file
     */
    public MultipartFile getApplicationFile(URI uri) {
        return performGet(uri, this::getApplicationFile);
    }

    /**
     * Executes a http get operation
     * 
     * @param uri
     * @param methodToExecute a function which will use the available http client and
     * the http get operation to perform the request
     * @return the value computed by the {@code methodToExecute} function
     */
    private <T> T performGet(URI uri, BiFunction<CloseableHttpClient, HttpGet, T> methodToExecute) {
        try (CloseableHttpClient client = getAppStoreHttpClient()) {
            HttpGet request = new HttpGet(uri);
            return methodToExecute.apply(client, request);
        } catch (ClientProtocolException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_INVALID_PROTOCOL, e.getMessage());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }
    /**
     * Retrieves the application bundle file only
     * 
     * @param client the client used to perform the get operation
     * @param request the get request
     * @return a multipart containing the bundle file
     */
    protected MultipartFile getApplicationFile(CloseableHttpClient client, HttpGet request) {
        try (CloseableHttpResponse response = client.execute(request, getAppStoreHttpContext())) {
            validateResponse(response);
            String filename = getFilename(response);
            if (filename == null) {
                String path = request.getURI().getPath();
                filename = path.substring(path.lastIndexOf('/')+1);
            }
            HttpEntity entity = response.getEntity();
            long size = entity.getContentLength();
            ByteArrayOutputStream out = size < 0 ? new ByteArrayOutputStream() : new ByteArrayOutputStream((int) size);
            IOUtils.copy(getResponseBody(response), out);
            return new AppStoreMultipartFile(filename, entity.getContentType().getValue(), out.size(), out.toByteArray());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Retrieves the application bundle file only, publishing the download progress
     * 
     * @param client the client used to perform the get operation
     * @param request the get request
     * @param expectedBundleSize the expected size of the bundle
     * @param progress receives the download progress percentage
     * @return a multipart containing the bundle file
     */
    private MultipartFile getApplicationBundle(CloseableHttpClient client, HttpGet request, long expectedBundleSize, TAFAppInstallationProgress progress) {
        try (CloseableHttpResponse response = client.execute(request, getAppStoreHttpContext())) {
            validateResponse(response);
            String filename = getFilename(response);
            if (filename == null) {
                String path = request.getURI().getPath();
                filename = path.substring(path.lastIndexOf('/')+1);
            }
            HttpEntity entity = response.getEntity();
            long size = entity.getContentLength();

            if (expectedBundleSize != size) {
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, "Expected bundle size " + expectedBundleSize + " but got " + size);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream((int) size);
            IOUtils.copy(new ProgressInputStream(expectedBundleSize, progress, getResponseBody(response)), out);
            return new AppStoreMultipartFile(filename, entity.getContentType().getValue(), entity.getContentLength(), out.toByteArray());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }  

    /**
     * This method is responsible for scheduling the installation of an application
     * 
     * @param id the application id
     * @param startTime
     * @return the json information of the scheduled installation
     */
    public JsonNode scheduleInstallation(String id, String startTime) {
        DateTimeFormatter format = ISODateTimeFormat.dateTime();
        if (!StringUtils.isBlank(startTime)) {
            try {
                format.parseDateTime(startTime);
            } catch (IllegalArgumentException e) {
                throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEDULER_INVALID_DATE_TIME, startTime);
            }
        }

        Pair<AppStoreApplication, AppManagerApplication> appInfo = getAppInfoAndVerifyValidForAction(id, Arrays.asList(BundleState.INSTALLABLE, BundleState.UPGRADABLE), MtpCoreError.APP_CANNOT_BE_INSTALLED_OR_UPGRADED);
        return tafAppInstaller.scheduleInstallation(appInfo, startTime);
    }

    /**
     * This method is responsible for scheduling the uninstallation of an application
     * 
     * @param id the application id
     * @param startTime
     * @return the json information of the scheduled uninstallation
     */
    public JsonNode scheduleUninstallation(String id, String startTime) {
        DateTimeFormatter format = ISODateTimeFormat.dateTime();
        if (!StringUtils.isBlank(startTime)) {
            try {
                format.parseDateTime(startTime);
            } catch (IllegalArgumentException e) {
                throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEDULER_INVALID_DATE_TIME, startTime);
            }
        }

        Pair<AppStoreApplication, AppManagerApplication> appInfo = getAppInfoAndVerifyValidForAction(id, Arrays.asList(BundleState.INSTALLED, BundleState.UPGRADABLE), MtpCoreError.APP_MANAGER_APPSTORE_APP_NOT_INSTALLED);
        
        Resource appResource = appInfo.getLeft().getManifest()
                .getResources()
                .stream()
                .filter(Util::isApplication)
                .findFirst()
                .get();
        String appName = Util.getSymbolicName(appResource);
        
        String tafAppId = tafAppUninstaller.getApplicationIdByName(appName);
        return tafAppUninstaller.scheduleUninstallation(appInfo,
                                                        tafAppId,
                                                        startTime);
    }

    public Pair<AppStoreApplication, AppManagerApplication> getAppInfoAndVerifyValidForAction(String id, List<BundleState> acceptableStates, MtpCoreError error) {
        AppStoreApplication storeApplication = getApplication(null, id);
        AppManagerApplication tafApplication = appController.toAppManagerApplication(storeApplication);
        BundleState appBundleState = tafApplication.getBundle().getState();

        Optional<BundleState> check = acceptableStates.stream()
            .filter(state -> (state.equals(appBundleState)))
            .findFirst();

        if(!check.isPresent()) {
            throw new MtpCoreRuntimeException(error, id);
        }

        return new ImmutablePair<>(storeApplication, tafApplication);
    }
    
    private URI buildURI(String... parameters) {
        URIBuilder uriBuilder = new URIBuilder(getAppStoreURI());
        StringBuilder builder = new StringBuilder();

        builder.append(uriBuilder.getPath() == null ? "" : uriBuilder.getPath());
        for (String parameter : parameters) {
            builder.append("/").append(parameter);
        }
        try {
            return uriBuilder.setPath(builder.toString()).build().normalize();
        } catch (URISyntaxException e1) {
            throw new MtpCoreRuntimeException(e1, MtpCoreError.APP_MANAGER_APPSTORE_URI_SYNTAX_EXCEPTION, e1.getMessage());
        }
    }

    /**
     * Downloads the application bundle from the AppStore
     * 
     * @param id the application id
     * @param bundle the bundle path
     * @param expectedSize the expected size of the bundle
     * @param progress receives the progress percentage
     *                     during the application download (or given bundle)
     * @return the application file
     */
    public MultipartFile downloadApplicationZip(String id,
                                                String bundle,
                                                long expectedSize,
                                                TAFAppInstallationProgress progress) {
        URI uri = performGet(buildURI(id, bundle), this::getApplicationBundleURI);
        try (CloseableHttpClient client = getAppStoreHttpClient()) {
            HttpGet request = new HttpGet(uri);
            return getApplicationBundle(client, request, expectedSize, progress);
        } catch (ClientProtocolException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_INVALID_PROTOCOL, e.getMessage());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
    }

    /**
     * The AppStore may send an url in the html<br>
     * when trying to request the application bundle(or .ZIP)<br><br>
     * This method will return an URI pointing to the bundle<br><br>
     * 
     * @param client the client used to perform the get operation
     * @param request the get request
     * @return the application bundle {@link URI} or<br>
     * if the response is not html, it will<br>
     * return the {@code HttpGet} request uri
     */
    protected URI getApplicationBundleURI(CloseableHttpClient client, HttpGet request) {
        try (CloseableHttpResponse response = client.execute(request, getAppStoreHttpContext())) {
            validateResponse(response);
            ContentType contentType = ContentType.get(response.getEntity());

            if (ContentType.TEXT_HTML.getMimeType().equals(contentType.getMimeType())) {
                String payload = IOUtils.toString(getResponseBody(response));
                String location = payload.substring(payload.indexOf("http"), payload.lastIndexOf("\'")); 
                return new URIBuilder(location).build().normalize();
            }
        } catch (URISyntaxException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_URI_SYNTAX_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_IO_EXCEPTION, e.getMessage());
        }
        return request.getURI();
    }

    /**
     * Verifies the response status, throwing an exception if it is invalid
     * 
     * @param response the Http response
     */
    private void validateResponse(CloseableHttpResponse response) {
        switch (response.getStatusLine().getStatusCode()) {
            case 200:
                if (response.getEntity() == null) {
                    throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_MISSING_HTTP_ENTITY);
                }
                break;
            case 401:
            case 403:
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_INVALID_USERNAME_PASSWORD);
            default:
                int statusCode = response.getStatusLine().getStatusCode();
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_UNEXPECTED_HTTP_RESPONSE, statusCode);
        }
    }

    /**
     * Retrieves the filename of the attachment header<br>
     * If a header is not present, it will return null
     * 
     * @param response the http response
     * 
     * @returns the filename
     */
    private String getFilename(CloseableHttpResponse response) {
        Header contentDisposition = response.getFirstHeader(HTTP_HEADER_CONTENT_DISPOSITION);
        if (contentDisposition == null) {
            return null;
        }

        for (HeaderElement element : contentDisposition.getElements()) {
            if ("attachment".equalsIgnoreCase(element.getName())
                    && element.getParameterByName("filename") != null) {
                return element.getParameterByName("filename").getValue();
            }
        }

        return null;
    }

    /**
     * Retrieves the application store uri stored separately from the app store<br>
     * password and username.<br><br>
     * We also do a basic http and https url validation in addition to the Java validation,<br>
     * since this is a http request.
     * 
     * @return the uri
     */
    private URI getAppStoreURI() {
        String uri = getAppStoreSetting("taf.appstore.uri", MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_MISSING_URI);

        try {
            URI result = URI.create(uri);
            if (!"http".equals(result.getScheme())
                    && !"https".equals(result.getScheme())) {
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_INVALID_URI, uri);
            }
            return result;
        } catch (Exception e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_INVALID_URI, uri);
        }
    }

    /**
     * Retrieves the application store settings
     * 
     * @param setting the setting name
     * @param error the error thrown if the setting is missing, or null to return null instead

     * @return the setting value, or null if missing and {@code error} is null
     */
    private String getAppStoreSetting(String setting, MtpCoreError error) {
        Optional<String> optional = Optional.ofNullable(registryService.getGlobalSetting(setting))
                .map(node -> node.path("entryValue").asText());
        if (!optional.isPresent() && error != null) {
            throw new MtpCoreRuntimeException(error);
        }
        return optional.isPresent() ? optional.get() : null;
    }

    /**
     * Creates a http client context with preemptive basic authentication
     * against the AppStore host.
     * 
     * @return the http context
     */
    private HttpClientContext getAppStoreHttpContext() {
        URI applicationsURL = getAppStoreURI();

        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                getAppStoreSetting("taf.appstore.username", MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_MISSING_USERNAME),
                getAppStoreSetting("taf.appstore.password", MtpCoreError.APP_MANAGER_APPSTORE_CONFIG_MISSING_PASSWORD));
        HttpHost targetHost = new HttpHost(applicationsURL.getHost(), applicationsURL.getPort(), applicationsURL.getScheme());
        credsProvider.setCredentials(new AuthScope(targetHost), credentials);

        AuthCache authCache = new BasicAuthCache();
        authCache.put(targetHost, new BasicScheme());

        // Add AuthCache to the execution context
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credsProvider);
        context.setAuthCache(authCache);

        return context;
    }

    /**
     * Creates a HTTP client which will be able to connect to http and https<br>
     * endpoints, using the socket timeout from the registry when a positive one is set.
     * 
     * @return
     */
    CloseableHttpClient getAppStoreHttpClient() {
        Registry<ConnectionSocketFactory> schemeRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLConnectionSocketFactory(SSLContexts.createSystemDefault())).build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(schemeRegistry);

        SocketConfig.Builder socketConfigBuilder = SocketConfig.copy(SocketConfig.DEFAULT);

        Optional<Integer> optional = Optional.ofNullable(registryService.getGlobalSetting("taf.appstore.http.socket.timeout"))
            .map(node -> node.path("entryValue").asText())
            .map(NumberUtils::toInt)
            .filter(sotimeout -> sotimeout > 0);

        if (optional.isPresent()) {
            socketConfigBuilder.setSoTimeout(optional.get());
        }

        connectionManager.setDefaultSocketConfig(socketConfigBuilder.build());

        return HttpClientBuilder.create()
                .setConnectionManager(connectionManager).build();
    }

    /**
     * This method inspects the "Content-Encoding" header, finds out whether the
     * response is compressed, and if so return a GZIPInputStream built from the
     * entity content. Otherwise return the entity content itself. This way the
     * correct stream will always be returned, regardless whether the content is
     * compressed or not.
     *
     * @param httpResponse the HTTP response object
     * @return an input stream whose content is already uncompressed
     * @throws IOException in case of low-level I/O problems
     */
    private InputStream getResponseBody(HttpResponse httpResponse) throws IOException {
        if (isGzipResponse(httpResponse)) {
            return new GZIPInputStream(httpResponse.getEntity().getContent());
        }
        return httpResponse.getEntity().getContent();
    }

    /**
     * Inspects the "Content-Encoding" header and returns true if the response
     * contains a compressed payload, or false otherwise.
     *
     * @param httpResponse the HTTP response object
     * @return true if the response contains gzipped content or false otherwise
     */
    private boolean isGzipResponse(HttpResponse httpResponse) {
        Header encodingHeader = httpResponse.getFirstHeader(HttpHeaders.CONTENT_ENCODING);
        return encodingHeader != null && encodingHeader.getValue() != null
                && encodingHeader.getValue().toLowerCase().contains(ENCODING_GZIP);
    }

    /**
     * Parses the inputStream {@code payload} and returns the JSON document.
     * 
     * @param payload the input stream
     * @return the Json document
     */
    private JsonNode parseJson(InputStream payload) {
        try {
            return MAPPER.readTree(payload);
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_MANAGER_APPSTORE_INVALID_JSON_DOCUMENT);
        }
    }

    /**
     * This class represents a multipart file which can be used inside Spring to represent<br>
     * a multipart HTTP request (file).
     */
    private class AppStoreMultipartFile implements MultipartFile {

        private String filename;
        private String contentType;
        private long contentLength;
        private byte[] bytes;

        public AppStoreMultipartFile(String filename, String contentType, long contentLength, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.bytes = bytes;
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getOriginalFilename() {
            return filename;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public boolean isEmpty() {
            return getSize() == 0;
        }

        @Override
        public long getSize() {
            return contentLength;
        }

        @Override
        public byte[] getBytes() throws IOException {
            return bytes;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public void transferTo(File dest) throws IOException {
            try (FileOutputStream out = new FileOutputStream(dest)) {
                IOUtils.copy(getInputStream(), out);
            }
        }

    }

    /**
     * This class is used to report the progress percentage of the application download
     */
    private static class ProgressInputStream extends FilterInputStream {
        private long total;
        private long totalRead = 0;
        private int lastProgressPercentageReported = 0;
        private TAFAppInstallationProgress progress;

        public ProgressInputStream(long totalSize, TAFAppInstallationProgress progress, InputStream in) {
            super(in);
            progress.publishUpdate(InstallationPhase.DOWNLOADING_APPLICATION, 0);
            this.total = totalSize;
            this.progress = progress;
        }

        @Override
        public int read() throws IOException {
            int read = super.read();
            if (read != -1) {
                totalRead++;
            }

            int percentageRead = (int)(totalRead * 100 / total);
            if (percentageRead != lastProgressPercentageReported) {
                lastProgressPercentageReported = percentageRead;
                progress.publishUpdate(InstallationPhase.DOWNLOADING_APPLICATION, lastProgressPercentageReported);
            }

            return read;
        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {
            int read = super.read(b, off, len);
            if (read > 0) {
                totalRead += read;
            }

            int percentageRead = (int)(totalRead * 100 / total);
            if (percentageRead != lastProgressPercentageReported) {
                lastProgressPercentageReported = percentageRead;
                progress.publishUpdate(InstallationPhase.DOWNLOADING_APPLICATION, lastProgressPercentageReported);
            }

            return read;
        }

        @Override
        public long skip(long n) throws IOException {
            long skip = super.skip(n);
            totalRead += skip;
            return skip;
        }
    }
}
