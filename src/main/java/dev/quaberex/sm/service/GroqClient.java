/*
 * Builds maths-task and answer-check prompts and sends each as one chat message to a chat
 * completions endpoint that replies in JSON. It then turns the reply into a TaskData or a boolean.
 * Both public methods read the shared ModConfig instance at call time, so a changed key or model
 * applies to the next request. Both go through chat, which posts through the one shared HttpClient
 * and returns the first choice's content. A blank key short-circuits both with no network call.
 * Task fetching turns every failure into a built-in task, while the answer check passes failures
 * on to the caller.
 */
package dev.quaberex.sm.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.math.FallbackTaskGenerator;
import dev.quaberex.sm.math.MathCurriculum;
import dev.quaberex.sm.math.TaskData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to Groq's OpenAI-style chat completions API. The system property school_moment.api_url
 * replaces the endpoint.
 */
public class GroqClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("SchoolMoment");
    private static final Gson GSON = new Gson();
    /**
     * One client serves every request; the 10 s limit covers only connecting, while chat sets a 30
     * s limit on each whole request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Default target, used when the school_moment.api_url system property is unset; the property
     * is read on each request, so a change takes effect on the next call.
     */
    private static final String ENDPOINT = "https://api.groq.com/openai/v1/chat/completions";

    /**
     * Without a key, or when the AI fails in any way, the task comes from FallbackTaskGenerator;
     * the future never completes exceptionally.
     */
    public static CompletableFuture<TaskData> fetchTaskAsync(int grade) {
        ModConfig config = ModConfig.get();
        // A null or whitespace-only key means no AI: the built-in generator runs at once on the
        // calling thread and its task is wrapped in an already completed future.
        if (isBlank(config.apiKey)) {
            return CompletableFuture.completedFuture(FallbackTaskGenerator.generate(grade));
        }
        // LinkedHashMap keeps insertion order, so the JSON appended to the prompt reads like
        // {"grade":5,"topic":"...","language":"English"}.
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("grade", grade);
        // The topic is drawn at random on each call from the curriculum for this grade, so two
        // calls for one grade can ask about different topics.
        request.put("topic", MathCurriculum.getRandomTopic(grade));
        request.put("language", MathCurriculum.isRussian() ? "Russian" : "English");
        String prompt = "Make up one school maths task for the grade and topic below, with all text in the language below. "
                + "Reply with a JSON object only, with the fields subject, grade, topic, question, answer "
                + "(short, as the student would type it), acceptableAnswers (a list of other ways to write the answer) "
                + "and explanation (the solution step by step).\n" + GSON.toJson(request);

        // The content must be a JSON object whose keys match TaskData's field names; Gson ignores
        // unknown keys and leaves missing ones null or 0, so only question and answer are checked.
        return chat(config, prompt).thenApply(content -> {
            TaskData task = GSON.fromJson(content, TaskData.class);
            if (task == null || isBlank(task.getQuestion()) || isBlank(task.getAnswer())) {
                // Throwing inside thenApply turns a reply like {"question": "2 + 2"} into a failed
                // stage, which the exceptionally below replaces with a built-in task.
                throw new IllegalStateException("the task has no question or no answer: " + content);
            }
            return task;
        }).exceptionally(e -> {
            // This is reached for any failure upstream: a connection error or timeout, a non-2xx
            // status, a reply without choices, content that is not JSON, or the check above. The
            // fallback uses the grade passed in, not one from the reply.
            LOGGER.warn("AI task failed, using a built-in one: {}", e.toString());
            return FallbackTaskGenerator.generate(grade);
        });
    }

    /**
     * Asks the AI whether the answer is equivalent to the expected one. Without a key it is false;
     * a failed request completes the future exceptionally.
     */
    public static CompletableFuture<Boolean> verifyAnswerWithAI(TaskData task, String answer) {
        ModConfig config = ModConfig.get();
        // Without a key the verdict is a plain false rather than a failure, and no request is
        // made.
        if (isBlank(config.apiKey)) {
            return CompletableFuture.completedFuture(false);
        }
        // acceptableAnswers comes through the getter, so at worst it is serialised as an empty
        // list, never as null.
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("question", task.getQuestion());
        request.put("answer", task.getAnswer());
        request.put("acceptableAnswers", task.getAcceptableAnswers());
        request.put("playerAnswer", answer);
        String prompt = "Decide whether the player's answer to the school maths task below is mathematically equivalent "
                + "to the expected answer or to one of the acceptable answers. "
                + "Reply with a JSON object only: {\"correct\": true} or {\"correct\": false}.\n" + GSON.toJson(request);

        // There is no exceptionally here, so a failed request, content that is not JSON, or a
        // missing "correct" key completes the future exceptionally. A missing key fails because
        // get returns null and getAsBoolean then throws. join() then throws CompletionException.
        return chat(config, prompt).thenApply(content -> JsonParser.parseString(content).getAsJsonObject().get("correct").getAsBoolean());
    }

    /** Sends one user message and gives the content of the first choice. */
    private static CompletableFuture<String> chat(ModConfig config, String prompt) {
        // Body shape:
        // {"model":...,"messages":[{"role":"user","content":prompt}],"response_format":{"type":"json_object"}}.
        // The response_format asks for content that is a JSON object, which both callers parse.
        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.addProperty("content", prompt);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject format = new JsonObject();
        format.addProperty("type", "json_object");
        JsonObject body = new JsonObject();
        // A blank model in the config file falls back to DEFAULT_MODEL instead of sending an empty
        // name.
        body.addProperty("model", isBlank(config.model) ? ModConfig.DEFAULT_MODEL : config.model);
        body.add("messages", messages);
        body.add("response_format", format);

        // The key is trimmed so surrounding whitespace in the config value does not end up in the
        // Authorization header.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("school_moment.api_url", ENDPOINT)))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + config.apiKey.trim())
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();

        // sendAsync fails the future on a refused connection or timeout. The status check turns
        // every non-2xx code into a failure too, for example "HTTP 401: {...}".
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // Integer division maps 200 to 299 onto 2, so 201 passes while 401 or 500 fail.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + response.statusCode() + ": " + response.body());
            }
            // Walks choices[0].message.content. If any step of that path is absent, Gson access
            // throws, and the callers treat that like any other failure.
            return JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString();
        });
    }

    /**
     * Null and whitespace-only text count alike; this is used for the key, the model and the
     * task's question and answer.
     */
    private static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }
}
