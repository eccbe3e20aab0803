/*
 * Runs StartExam against a local HTTP server that answers by the test id in the path. 12345678
 * gets a master call of 42, 11111111 a 200 with no body, and any other id a 400 error body. The
 * service root points at the server during the test and is restored afterwards.
 */
package com.evsara.mdt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.MdtTestSystem;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartExamTest {

    @Test
    public void theMasterCallIsReadAndAnErrorBodyMapsToItsCode() throws Exception {
        MdtTestSystem.start();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().contains("/tin/11111111/")) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            boolean known = exchange.getRequestURI().getPath().contains("/tin/12345678/");
            byte[] body = (known ? "{\"mastercall\":42}" : "{\"errorCode\":\"105\",\"errorMessage\":\"used\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Saved first so the finally block can put the real root back for other tests.
        String root = StartExam.getPrimaryServiceRootUrl();
        StartExam.setPrimaryServiceRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/mdt");
        try {
            StartExam start = new StartExam();
            // The second argument is the id the server sees under /tin/ in the path.
            start.setUrl("83547007", "12345678", "1001", 7, "device");
            ServiceResponse response = start.execute();
            assertTrue(response.isSuccess());
            assertEquals(42, response.getMastercall().intValue());

            start = new StartExam();
            start.setUrl("83547007", "87654321", "1001", 7, "device");
            response = start.execute();
            assertFalse(response.isSuccess());
            // Error code 105 maps to TestIdIsAlreadyUsed and is not marked for retry.
            assertEquals(ErrorServiceError.TestIdIsAlreadyUsed, response.getError());
            assertFalse(response.getIsTryAgain());

            start = new StartExam();
            start.setUrl("83547007", "11111111", "1001", 7, "device");
            response = start.execute();
            assertTrue(response.isSuccess());
            // An empty 200 still counts as success, with no master call.
            assertNull(response.getMastercall());
        } finally {
            StartExam.setPrimaryServiceRootUrl(root);
            server.stop(0);
        }
    }
}
