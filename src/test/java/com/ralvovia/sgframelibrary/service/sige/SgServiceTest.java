/*
 * Starts one StandInServer for the whole class and calls pointAppHere on it before any test runs.
 * Each test then sends a request through SgService or SgLocationService and blocks on a Reply
 * until its callback fires. The tests check how each kind of reply reaches the listener: a parsed
 * region list, an error code with its dsp text from the backend, a null model for an empty or
 * malformed body, and error -99 when the connection cannot be made.
 */
package com.ralvovia.sgframelibrary.service.sige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationListModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

/** The library's services against the stand-in backend, and SgService's mapping of replies. */
@RunWith(RobolectricTestRunner.class)
public class SgServiceTest {
    private static StandInServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new StandInServer();
        backend.pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Records one callback. The latch count of 1 releases await after whichever of success or
     * failure comes first; success stays false on failure.
     */
    static class Reply implements SgService.OnServiceListener {
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        SgModel model;

        @Override
        public void success(SgModel data) {
            success = true;
            model = data;
            done.countDown();
        }

        @Override
        public void failure(SgModel sgModel) {
            model = sgModel;
            done.countDown();
        }

        Reply await() throws InterruptedException {
            // The wait is capped at 15 seconds, so a listener that is never called fails the test
            // with "no reply" instead of hanging it.
            assertTrue("no reply", done.await(15, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void locationServiceParsesTheChildRegions() throws Exception {
        SgLocationService service = new SgLocationService();
        service.addParam("id", "44");
        Reply reply = new Reply();
        service.loadList(reply);
        // Reading model only after await matters: the latch's countDown and await make the fields
        // written on the callback thread visible here.
        SgLocationListModel list = (SgLocationListModel) reply.await().model;
        assertTrue(reply.success);
        assertEquals(2, list.size());
        assertEquals("广州市", list.getItem(0).name);
        assertEquals(4403, list.getItem(1).id);
    }

    @Test
    public void serverErrorGoesToFailureWithItsErrorAndDsp() throws Exception {
        Reply reply = new Reply();
        new SgService().post(SgServiceConfig.baseUrl + "/client/User/JsonUnknown.php", reply);
        reply.await();
        assertFalse(reply.success);
        assertEquals(-1, reply.model.error);
        assertEquals("未知接口", reply.model.dsp);
    }

    @Test
    public void emptyOrBrokenBodyGoesToFailureNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path ending in "broken" gets a truncated JSON fragment, and any other path gets an
            // empty body.
            byte[] body = exchange.getRequestURI().getPath().endsWith("broken") ? "{error:".getBytes() : new byte[0];
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            for (String path : new String[]{"/empty", "/broken"}) {
                Reply reply = new Reply();
                new SgService().post("http://127.0.0.1:" + server.getAddress().getPort() + path, reply);
                reply.await();
                // The path serves as the assertion message, so a failure shows which of the two
                // bodies caused it.
                assertFalse(path, reply.success);
                assertNull(path, reply.model);
            }
        } finally {
            // Stopping in finally frees the port even when an assertion inside the loop fails.
            server.stop(0);
        }
    }

    @Test
    public void transportErrorGivesMinus99() throws Exception {
        Reply reply = new Reply();
        // Port 1 is assumed to have no listener, so the request fails at the transport level
        // before any reply arrives.
        new SgService().post("http://127.0.0.1:1/SgApp/client/User/JsonLocation.php", reply);
        reply.await();
        assertFalse(reply.success);
        assertEquals(-99, reply.model.error);
    }
}
