/*
 * Runs a local HTTP server on a free port and points GroqClient at it through the
 * school_moment.api_url property. Each reply is scripted through status and body. Each test sets
 * the shared ModConfig key, then checks two things: task fetching falls back to the built-in
 * generator on every failure, and the answer check completes exceptionally. A built-in grade-5
 * task is recognised by its question opening with "Calculate: \frac{".
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.math.TaskData;
import dev.quaberex.sm.service.GroqClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How GroqClient fails: the task falls back to the built-in one, the answer check fails loudly. */
class GroqClientTest {
    /**
     * A fixed task for the answer checks; its empty acceptable list is sent as [].
     */
    private static final TaskData TASK = new TaskData("Mathematics", 5, "", "2 + 2", "4", List.of(), "");
    private static HttpServer server;
    /**
     * These are volatile because the server's handler thread reads status and body and increments
     * requests, while the test thread sets and reads them.
     */
    private static volatile int status;
    private static volatile String body;
    private static volatile int requests;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reports for the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counts every request that reaches the server, so noKeySendsNothing can prove that no
            // call was made.
            requests++;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("school_moment.api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // EN fixes the task language, so the English opening of the built-in question is what
        // assertFallback looks for.
        ModConfig.get().language = "EN";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static void answer(int code, String content) {
        status = code;
        // A 200 wraps content as the JSON string in choices[0].message.content, for example
        // content 4 becomes {"choices":[{"message":{"content":"4"}}]}. Any other code sends
        // content raw as the error body.
        body = code != 200 ? content : "{\"choices\":[{\"message\":{\"content\":" + new Gson().toJson(content) + "}}]}";
    }

    private static void assertFallback() {
        // join cannot throw here, because fetchTaskAsync replaces every failure with a built-in
        // task.
        TaskData task = GroqClient.fetchTaskAsync(5).join();
        assertTrue(task.getQuestion().startsWith("Calculate: \\frac{"), task.getQuestion());
    }

    @Test
    void noKeySendsNothing() {
        ModConfig.get().apiKey = "";
        requests = 0;
        assertFallback();
        assertEquals(false, GroqClient.verifyAnswerWithAI(TASK, "5").join());
        assertEquals(0, requests);
    }

    @Test
    void aRefusedKeyGivesTheBuiltInTaskAndAFailedCheck() {
        ModConfig.get().apiKey = "wrong";
        answer(401, "{\"error\":{\"message\":\"Invalid API Key\"}}");
        assertFallback();
        // join wraps the failed answer check in a CompletionException.
        assertThrows(CompletionException.class, () -> GroqClient.verifyAnswerWithAI(TASK, "5").join());
    }

    @Test
    void contentThatIsNoTaskGivesTheBuiltInTask() {
        ModConfig.get().apiKey = "key";
        // Plain text is not JSON, so parsing fails and the built-in task is returned; the next
        // reply lacks an answer and also falls back.
        answer(200, "Sure! Here is a task: what is 2 + 2?");
        assertFallback();
        answer(200, "{\"question\": \"2 + 2\"}");
        assertFallback();
        answer(200, "{\"question\": \"2 + 3\", \"answer\": \"5\", \"grade\": 5}");
        TaskData task = GroqClient.fetchTaskAsync(5).join();
        assertEquals("5", task.getAnswer());
        // acceptableAnswers is missing from this reply, so the getter returns an empty list.
        assertTrue(task.getAcceptableAnswers().isEmpty());
    }

    @Test
    void aServerThatIsDownGivesTheBuiltInTaskAndAFailedCheck() {
        ModConfig.get().apiKey = "key";
        // Nothing listens on port 1 here, so the connection is refused before any reply.
        System.setProperty("school_moment.api_url", "http://127.0.0.1:1/");
        try {
            assertFallback();
            assertThrows(CompletionException.class, () -> GroqClient.verifyAnswerWithAI(TASK, "5").join());
        } finally {
            // Restored in finally so later tests reach the server even if an assertion above
            // fails.
            System.setProperty("school_moment.api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }
}
