/*
 * Exercises VideoParser, VideoCrackImp, MediaPlayerImplSeldanix and UtilsImplSeldanix against an
 * HttpServer on a loopback port chosen at startup. Each handler counts its requests, and every
 * client's command JSON lands in one list in arrival order, so the tests assert by waiting for
 * exact command strings. Rules served at /rules.json end up installed as url_rules.json in the
 * app's files, and each test deletes that file afterwards.
 */
package com.seldanix.moretvadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadarix.middleware.VideoCrackImp;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.imps.JsCodeRunnerImp;
import com.quadarix.middleware.utils.MemoryCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.caster_receiver_apk.Wait;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pages and media served on loopback, parsed and played through the middleware's adapters. */
@RunWith(RobolectricTestRunner.class)
public class VideoMiddlewareTest {
    /**
     * Three sources: SD at bitrate 500 and two HD ones at 1500 and 2500, each with its own media
     * path.
     */
    private static final String SOURCES = "<video><source src=\"/media/sd.mp4\" data-bittype=\"SD\" data-bitrate=\"500\">"
            + "<source src=\"/media/hd1.mp4\" data-bittype=\"HD\" data-bitrate=\"1500\">"
            + "<source src=\"/media/hd2.mp4\" data-bittype=\"HD\" data-bitrate=\"2500\"></video>";
    /**
     * Version 2 rules capture a source's src into the url group; /show/ pages also get head 15 and
     * tail 100, and /protected/ pages are mp4, go through the agent and need a Referer.
     */
    private static final String RULES_V2 = "{\"version\":2,\"rules\":["
            + "{\"match\":\".*/show/.*\",\"link\":\"<source[^>]*src=\\\"(?<url>[^\\\"]+)\\\"\",\"head\":15,\"tail\":100},"
            + "{\"match\":\".*/protected/.*\",\"link\":\"<source[^>]*src=\\\"(?<url>[^\\\"]+)\\\"\",\"mediaType\":\"mp4\","
            + "\"agent\":true,\"headers\":{\"Referer\":\"http://tv.example/\"}}]}";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, AtomicInteger> mRequests = new ConcurrentHashMap<String, AtomicInteger>();
    private final List<String> mCommands = new CopyOnWriteArrayList<String>();
    private HttpServer mServer;
    private String mBase;

    private void serve(String path, String body) {
        mServer.createContext(path, exchange -> {
            mRequests.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/slow/page.html")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    return;
                }
            }
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            byte[] bytes = (path.startsWith("/media/protected") && !"http://tv.example/".equals(referer)
                    ? "refused" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null) {
                out.write(bytes);
            }
            out.close();
        });
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into mBase; the system
        // property sends rule updates to this server.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        serve("/page.html", SOURCES);
        serve("/show/episode.html", SOURCES);
        serve("/slow/page.html", SOURCES);
        serve("/protected/page.html", "<source src=\"/media/protected.mp4\">");
        serve("/media/protected.mp4", "MEDIA protected");
        serve("/empty.html", "<p>no video here</p>");
        serve("/rules.json", RULES_V2);
        mServer.start();
        System.setProperty("quadarix.rules.update.url", mBase + "/rules.json");
    }

    @After
    public void stopServer() {
        // Points the update URL away from the stopped server and deletes the installed rules, so
        // each test starts without downloaded rules.
        mServer.stop(0);
        System.setProperty("quadarix.rules.update.url", "http://127.0.0.1:9/url_rules.json");
        new File(mApp.getFilesDir(), "url_rules.json").delete();
    }

    private MediaPlayerImplSeldanix player() {
        // Each player gets a fresh VideoCrackImp, and both the player and a utils object report
        // into mCommands.
        VideoCrackImp crack = new VideoCrackImp();
        crack.init(mApp);
        MediaPlayerImplSeldanix player = new MediaPlayerImplSeldanix(mApp);
        player.setVideoCrackImp(crack);
        player.setJsCodeRunner(JsCodeRunnerImp.getInstance());
        player.registerPlayerControlClient(mCommands::add);
        new UtilsImplSeldanix(mApp).registerUtilsClient(mCommands::add);
        return player;
    }

    private void waitFor(String command) throws Exception {
        Wait.until(command, () -> mCommands.contains(command));
    }

    /**
     * Any non-200 status comes back as text, such as HTTP 404, instead of throwing.
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return "HTTP " + connection.getResponseCode();
        }
        InputStream in = connection.getInputStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void videoParserTurnsPagesIntoSetUrlCommands() throws Exception {
        VideoParser parser = new VideoParser(mApp);
        parser.init();
        parser.registerPlayerControlClient(mCommands::add);
        // Parsing the page sends setUrl for the SD source; the second parse of the same page is
        // answered without another request, as the count of 1 shows.
        parser.parseVideo(mBase + "/page.html", true);
        String set_sd = "{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/sd.mp4\"}";
        waitFor(set_sd);
        parser.parseVideo(mBase + "/page.html", true);
        Wait.until("second", () -> mCommands.size() == 2);
        assertEquals(set_sd, mCommands.get(1));
        assertEquals(1, mRequests.get("/page.html").get());

        // An empty page yields parseError 3, a URL with the parse flag false is passed straight on
        // as setUrl, and an empty URL produces nothing, so after the pause the list holds four
        // commands: two setUrl, the error and the live URL.
        parser.parseVideo(mBase + "/empty.html", true);
        waitFor("{\"cmd\":\"parseError\",\"errCode\":\"3\"}");
        parser.parseVideo("http://v.example/live", false);
        parser.parseVideo("", true);
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"http://v.example/live\"}");
        Thread.sleep(300);
        assertEquals(4, mCommands.size());
        // a result without URLs is an error, not a crash
        MemoryCache.getInstance().putCache(mBase + "/none.html", new MediaInfo(), System.currentTimeMillis());
        parser.parseVideo(mBase + "/none.html", true);
        waitFor("{\"cmd\":\"parseError\",\"errCode\":\"nullpointer\"}");
    }

    @Test
    public void playerPlaysThePreferredBitTypeAndCarriesCommands() throws Exception {
        MediaPlayerImplSeldanix player = player();
        // A seek time set before play is held until indicatePlayStart and then sent; the one set
        // later, 40, is sent as well.
        player.setSeekTime(30);
        player.setPlayUrl(mBase + "/page.html");
        // With no preferred type set, the HD source with the higher bitrate, 2500, is chosen.
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/hd2.mp4\"}");
        // The HD before the bar is the same type that was chosen; after the bar each offered type
        // appears once, though two sources are HD.
        assertEquals("HD|HD,SD", player.getBitTypes());
        player.play();
        waitFor("{\"cmd\":\"play\"}");
        player.indicatePlayStart();
        waitFor("{\"cmd\":\"seek\",\"time\":\"30\"}");
        waitFor("{\"cmd\":\"runJs\",\"code\":\"onStartPlay()\"}");
        player.pause();
        player.resume();
        player.setSeekTime(40);
        waitFor("{\"cmd\":\"seek\",\"time\":\"40\"}");
        assertTrue(mCommands.indexOf("{\"cmd\":\"pause\"}") < mCommands.indexOf("{\"cmd\":\"resume\"}"));
        player.changeBitType("SD", 0);
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/sd.mp4\"}");
        player.stop();
        waitFor("{\"cmd\":\"stop\"}");

        // setVolume reports success, and 7, 0 and 1 each read back unchanged.
        assertTrue(player.setVolume(7));
        assertEquals(7, player.getVolume());
        player.setVolume(0);
        assertEquals(0, player.getVolume());
        player.setVolume(1);
        assertEquals(1, player.getVolume());

        UtilsImplSeldanix utils = new UtilsImplSeldanix(mApp);
        utils.registerUtilsClient(mCommands::add);
        utils.hideProgress();
        // runJS drops the javascript: prefix; the code with its doubled backslash survives JSON
        // escaping, as parsing the last command back shows.
        utils.runJS("javascript:alert(1)");
        utils.exitApp();
        utils.runJS("javascript:show(\"a\\\\b\")");
        String run = mCommands.get(mCommands.size() - 1);
        assertEquals("show(\"a\\\\b\")", new JSONObject(run).getString("code"));
        assertTrue(mCommands.containsAll(List.of("{\"cmd\":\"hideProgress\"}",
                "{\"cmd\":\"runJs\",\"code\":\"alert(1)\"}", "{\"cmd\":\"exitApp\"}")));
    }

    @Test
    public void bitTypeChoiceSearchesUpThenDownFromThePreferredOne() throws Exception {
        MediaPlayerImplSeldanix player = player();
        // ST ends on the SD source and XD on the 2500 HD one, and the bit types read the same as
        // with no preference.
        player.setBitRateType("ST");
        player.setPlayUrl(mBase + "/page.html");
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/sd.mp4\"}");
        player.setBitRateType("XD");
        player.setPlayUrl(mBase + "/page.html");
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/hd2.mp4\"}");
        assertEquals("HD|HD,SD", player.getBitTypes());
    }

    @Test
    public void newerRulesArriveAfterARunningParseAndSkipHeadTailAndUseTheAgent() throws Exception {
        final VideoCrackImp crack = new VideoCrackImp();
        crack.init(mApp);
        final File installed = new File(mApp.getFilesDir(), "url_rules.json");
        final List<Boolean> installed_when_parsed = new CopyOnWriteArrayList<Boolean>();
        // Each callback records whether the rules file was already installed when the parse
        // answered.
        crack.setCallback((state, info, error) -> installed_when_parsed.add(installed.exists()));
        // The slow page holds its response for 1500 ms, and the update starts 200 ms into it, so
        // the parse is still running.
        crack.parser(mBase + "/slow/page.html", System.currentTimeMillis());
        Thread.sleep(200);
        crack.update();
        // the clock stands still until the parse has answered, so a deferred install can't overtake it
        for (int i = 0; i < 500 && installed_when_parsed.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Wait.until("rules installed", installed::exists);
        // Exactly one callback arrived, before the file existed, so the install waited for the
        // parse.
        assertEquals(List.of(false), installed_when_parsed);

        MediaPlayerImplSeldanix player = player();
        // Rules now match /show/, and the head of 15 becomes a seek to 15 at play start.
        player.setPlayUrl(mBase + "/show/episode.html");
        waitFor("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/sd.mp4\"}");
        player.indicatePlayStart();
        waitFor("{\"cmd\":\"seek\",\"time\":\"15\"}");
        // With status 120, 95 no onPlayEnd runs, and with 120, 100 it does; getCurrentTime follows
        // each update.
        player.updateVideoStatus(120, 95);
        player.getCurrentTime();
        assertFalse(mCommands.contains("{\"cmd\":\"runJs\",\"code\":\"onPlayEnd()\"}"));
        player.updateVideoStatus(120, 100);
        player.getCurrentTime();
        waitFor("{\"cmd\":\"runJs\",\"code\":\"onPlayEnd()\"}");

        // The protected rule plays through a loopback agent URL under /play/ ending in .mp4;
        // fetching it returns the media even though fetch sends no Referer, and after stop the
        // agent answers 404.
        player.setPlayUrl(mBase + "/protected/page.html");
        Wait.until("agent url", () -> mCommands.get(mCommands.size() - 1).contains("/play/"));
        // Takes the url value out of the last setUrl command.
        String agent_url = mCommands.get(mCommands.size() - 1).replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
        assertTrue(agent_url, agent_url.startsWith("http://127.0.0.1:") && agent_url.endsWith(".mp4"));
        assertEquals("MEDIA protected", fetch(agent_url));
        player.stop();
        assertEquals("HTTP 404", fetch(agent_url));
    }
}
