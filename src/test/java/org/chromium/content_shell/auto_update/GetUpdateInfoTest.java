/*
 * Checks GetUpdateInfo against a local JDK HTTP server: a served file comes back as its exact text
 * and a missing one throws IOException.
 */
package org.chromium.content_shell.auto_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GetUpdateInfoTest {
    @Test
    public void returnsTheServedTextAndFailsOnAMissingFile() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ver.json", exchange -> {
            byte[] body = "{\"VersionName\":\"2.0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("{\"VersionName\":\"2.0\"}", GetUpdateInfo.getUpdataVerJSON(base + "/ver.json"));
            try {
                // No context matches this path, so the JDK server answers 404.
                GetUpdateInfo.getVersionDetail(base + "/missing.txt");
                fail("a missing file must fail");
            } catch (IOException expected) {
            }
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
