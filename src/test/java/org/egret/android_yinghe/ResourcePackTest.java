/*
 * Robolectric tests of the gameServicePrepare download. Each test serves a zip from a local
 * HttpServer and waits for the app's replies, which come from a background thread. The server
 * holds back everything past the first 2 KB until the rest latch opens, so progress can be checked
 * before completion.
 */
package org.egret.android_yinghe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** gameServicePrepare: the resource pack from a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest extends GameHarness {

    private HttpServer server;
    private final CountDownLatch rest = new CountDownLatch(1);

    @After
    public void stopServer() {
        // Opening the latch first lets a handler that is still waiting return, so no server thread
        // stays blocked after the test.
        rest.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    private static byte[] zip(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                // Null contents marks a directory entry, such as assets/, which gets no bytes.
                if (contents[i] != null) {
                    zip.write(contents[i]);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Serves the pack; the part past the first 2 KB waits until the test lets it go. */
    private String serve(int status, byte[] pack, boolean withLength) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // HttpServer treats length 0 as chunked transfer, so withLength false gives a response
            // with no Content-Length.
            exchange.sendResponseHeaders(status, withLength ? pack.length : 0);
            try (OutputStream body = exchange.getResponseBody()) {
                int first = Math.min(2048, pack.length);
                body.write(pack, 0, first);
                body.flush();
                // The rest is written only if the latch opens within 10 seconds; otherwise the
                // body ends short.
                if (first < pack.length && rest.await(10, TimeUnit.SECONDS)) {
                    body.write(pack, first, pack.length - first);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip";
    }

    private File gameDir() {
        return new File(engine.config.preloadPath, "https/game.com/game");
    }

    @Test
    public void downloadsWithProgressAndUnpacksIntoGameFolder() throws Exception {
        // Random bytes barely compress, so the pack is well over 2 KB and the download stalls at
        // the held-back part.
        byte[] image = new byte[6000];
        new Random(1).nextBytes(image);
        byte[] pack = zip(new String[]{"index.html", "assets/", "assets/a.png"},
                new byte[][]{"<html/>".getBytes(), null, image});
        call("gameServicePrepare", serve(200, pack, true));

        // Progress comes as bytes read/total, with the total being the pack's full length.
        assertTrue(await("gameSessionState").matches("\\d+/" + pack.length));
        rest.countDown();
        assertEquals("", await("gameSessionInfo"));
        assertEquals("", last("gameSessionInfoComplete"));
        assertEquals("<html/>", new String(Files.readAllBytes(new File(gameDir(), "index.html").toPath())));
        assertArrayEquals(image, Files.readAllBytes(new File(gameDir(), "assets/a.png").toPath()));
        // Only index.html and the assets folder may be left in the game folder.
        assertEquals(2, gameDir().list().length);

        // sent in chunks, with no length
        server.stop(0);
        call("gameServicePrepare", serve(200, pack, false));
        // The latch is already open and the length is absent, so only completion is checked, as
        // the second gameSessionInfo.
        assertEquals("", await("gameSessionInfo", 2));
    }

    @Test
    public void failedDownloadsClearTheCache() throws Exception {
        int port;
        // Binding port 0 and then closing gives a port that nothing listens on, so the connection
        // is refused and reported as 加载失败1.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        call("gameServicePrepare", "http://127.0.0.1:" + port + "/game.zip");
        assertEquals("加载失败1", await("updateErro"));
        assertEquals(0, activity.getCacheDir().list().length);

        // refused: nothing read of what it announced
        call("gameServicePrepare", serve(404, "not found".getBytes(), true));
        // A 404 is reported as 加载失败3; its 9-byte body is under 2 KB, so nothing is held back.
        assertEquals("加载失败3", await("updateErro", 2));
    }

    @Test
    public void entryOutsideGameFolderFailsUnzip() throws Exception {
        // The entry climbs two folders above the game folder. The app must refuse it, send an
        // empty unzipErro and leave the cache empty.
        call("gameServicePrepare", serve(200, zip(new String[]{"../../escaped.txt"}, new byte[][]{"x".getBytes()}), true));
        assertEquals("", await("unzipErro"));
        assertEquals(0, activity.getCacheDir().list().length);
    }
}
