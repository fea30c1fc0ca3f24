// Stand-in for Groq's OpenAI-style chat completions API, on this machine: not a language model.
// It reads the mod's request (the JSON object on the last line of the prompt), makes a task up from two
// random numbers and an operation, or checks an answer by plain comparison, and answers in the chat
// completion shape. Run: mvn -q compile exec:java -Dexec.mainClass=standin.GroqStandIn -Dexec.args=8089
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class GroqStandIn {
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/openai/v1/chat/completions", GroqStandIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Groq stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/openai/v1/chat/completions");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-blank bearer token is accepted here, while the real service answers keys it does
        // not know with this 401 error.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
            reply(exchange, 401, error("Invalid API Key"));
            return;
        }
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = body.getAsJsonArray("messages");
        String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        JsonObject request = JsonParser.parseString(prompt.substring(prompt.lastIndexOf('\n') + 1)).getAsJsonObject();

        JsonObject content = request.has("playerAnswer") ? verify(request) : task(request);
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", GSON.toJson(content));
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        // The reply carries only object, model and choices, while the real API also sends fields
        // such as id, created and usage.
        JsonObject completion = new JsonObject();
        completion.addProperty("object", "chat.completion");
        // The requested model is echoed back without any check, while the real API rejects a model
        // it does not serve.
        completion.add("model", body.get("model"));
        completion.add("choices", new JsonArray());
        completion.getAsJsonArray("choices").add(choice);
        reply(exchange, 200, completion);
    }

    private static JsonObject task(JsonObject request) {
        int grade = request.get("grade").getAsInt();
        boolean ru = "Russian".equals(request.get("language").getAsString());
        int a = RANDOM.nextInt(20) + 2;
        int b = RANDOM.nextInt(20) + 2;
        char op = "+-*".charAt(RANDOM.nextInt(3));
        int answer = op == '+' ? a + b : op == '-' ? a - b : a * b;
        JsonObject task = new JsonObject();
        task.addProperty("subject", ru ? "Математика" : "Mathematics");
        task.addProperty("grade", grade);
        task.add("topic", request.get("topic"));
        task.addProperty("question", (ru ? "Вычислите: " : "Calculate: ") + a + " " + op + " " + b);
        task.addProperty("answer", String.valueOf(answer));
        task.add("acceptableAnswers", new JsonArray());
        task.addProperty("explanation", a + " " + op + " " + b + " = " + answer);
        System.out.println("[groq] task request: grade " + grade + ", " + (ru ? "Russian" : "English") + ", " + request.get("topic").getAsString());
        return task;
    }

    private static JsonObject verify(JsonObject request) {
        List<String> expected = new ArrayList<>();
        expected.add(normalize(request.get("answer").getAsString()));
        for (JsonElement acceptable : request.getAsJsonArray("acceptableAnswers")) {
            expected.add(normalize(acceptable.getAsString()));
        }
        boolean correct = expected.contains(normalize(request.get("playerAnswer").getAsString()));
        System.out.println("[groq] verification request: " + request.get("playerAnswer").getAsString() + " -> " + correct);
        JsonObject verdict = new JsonObject();
        verdict.addProperty("correct", correct);
        return verdict;
    }

    /** Spaces removed, case ignored, a leading one-letter "x=" dropped. */
    private static String normalize(String answer) {
        return answer.replaceAll("\\s+", "").toLowerCase().replaceFirst("^\\p{L}=", "");
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "invalid_request_error");
        error.addProperty("code", "invalid_api_key");
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        return wrapper;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
