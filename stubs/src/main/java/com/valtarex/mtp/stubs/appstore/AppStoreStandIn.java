package com.valtarex.mtp.stubs.appstore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtarex.taf.commons.appmanager.resource.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the app store, an outside HTTP server that this machine does not have. It serves
 * on 127.0.0.1 under {@code /apps}, behind Basic authentication, the applications of a folder:
 * each sub folder is one application, its name the id. The folder holds {@code info.json} (the
 * displayed information), the packages of the bundle in {@code applications/} and
 * {@code plugins/}, and any other file the clients may fetch.
 * <ul>
 * <li>{@code GET /apps}: every application, {@code GET /apps/<id>}: one;</li>
 * <li>{@code GET /apps/<id>/bundle.zip}: the bundle, a zip of {@code applications/} and
 * {@code plugins/}; the manifest lists their packages with the size and SHA-1 of the bundle;</li>
 * <li>{@code GET /apps/<id>/<path>}: a file of the application's folder.</li>
 * </ul>
 * Arguments: the port, the folder, the user name and the password.
 */
public final class AppStoreStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String BUNDLE = "bundle.zip";

    private final File folder;
    private final String authorization;

    private AppStoreStandIn(File folder, String username, String password) {
        this.folder = folder;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static HttpServer start(int port, File folder, String username, String password) throws IOException {
        AppStoreStandIn store = new AppStoreStandIn(folder, username, password);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps", store::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("App store stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/apps");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"apps\"");
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            String[] path = exchange.getRequestURI().getPath().replaceFirst("^/apps/?", "").split("/", 2);
            File app = new File(folder, path[0]);
            if (path[0].isEmpty()) {
                ArrayNode apps = MAPPER.createArrayNode();
                File[] dirs = folder.listFiles(File::isDirectory);
                for (File dir : dirs == null ? new File[0] : dirs) {
                    apps.add(application(dir));
                }
                send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(apps));
            } else if (!app.isDirectory() || path[0].startsWith(".")) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (path.length == 1) {
                send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(application(app)));
            } else if (BUNDLE.equals(path[1])) {
                send(exchange, 200, "application/zip", bundle(app));
            } else {
                File file = new File(app, path[1]);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(app.getCanonicalPath() + File.separator)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The application as the store lists it: id, info, bundle and the manifest of the bundle.
     */
    private ObjectNode application(File app) throws IOException {
        ObjectNode application = MAPPER.createObjectNode().put("id", app.getName());
        File info = new File(app, "info.json");
        application.set("info", info.isFile() ? MAPPER.readTree(info) : MAPPER.createObjectNode().put("displayName", app.getName()));
        application.putObject("bundle").put("location", BUNDLE).put("downloadable", true);
        byte[] bundle = bundle(app);
        ObjectNode manifest = application.putObject("manifest");
        manifest.putObject("meta").put("size", bundle.length).putObject("checksum").put("sha1", DigestUtils.sha1Hex(bundle));
        ArrayNode resources = manifest.putArray("resources");
        for (File file : packages(app, "applications")) {
            resources.add(ResourceUtil.createResourceFromApplication(descriptor(file, "application.json"), file).toObjectNode());
        }
        for (File file : packages(app, "plugins")) {
            resources.add(ResourceUtil.createResourceFromPlugin(descriptor(file, "plugin.json"), file).toObjectNode());
        }
        return application;
    }

    /**
     * The same bytes on every call, so that the checksum of the manifest holds for the download.
     */
    private byte[] bundle(File app) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String kind : new String[] {"applications", "plugins"}) {
                for (File file : packages(app, kind)) {
                    ZipEntry entry = new ZipEntry(kind + "/" + file.getName());
                    entry.setTime(file.lastModified());
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static File[] packages(File app, String kind) {
        File[] files = new File(app, kind).listFiles((dir, name) -> name.endsWith(".zip"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static ObjectNode descriptor(File file, String name) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                throw new IOException(file + " holds no " + name);
            }
            return (ObjectNode) MAPPER.readTree(zip.getInputStream(entry));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
