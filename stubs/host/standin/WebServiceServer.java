/*
 * Stand-in for the game's web service: a small HTTP server on the loopback address that keeps,
 * in memory, what the app sends it (solo scores per user and ISO week, duel scores and wins per
 * user, review counts per question) and answers from that. Each call is a POST of a JSON object
 * to /<call>, with the field names of the app's webmodel classes:
 *   addScore          {UserId, AppId, Points, AppVersion}        -> {WeekPoints}
 *   getScorePosition  {AppId, UserId, Type:"WEEK"}               -> {UserPlace} (0 = no score)
 *   addDuelScore      {UserId, AppId, Points, AppVersion, IsWinner, OpponentId, DuelGameId}
 *                                                                -> {TotalScore, TotalWinCounter, TotalGameCounter}
 *   getUserDuelStats  {UserId}                                   -> {TotalScore, TotalWinCounter, TotalGameCounter}
 *   addQuizReview     {UserId, AppId, ReviewType, QuizNo}        -> {LikeCount, DislikeCount, CorrectCount, WrongCount}
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebServiceServer {
    private record WeekKey(String appId, String week) { }

    private record QuestionKey(String appId, String quizNo) { }

    private static class DuelStats {
        BigInteger totalScore = BigInteger.ZERO;
        int wins;
        int games;
    }

    private static final String[] REVIEW_TYPES = {"LIKE", "DISLIKE", "CORRECT_ANSWER", "WRONG_ANSWER"};

    private final HttpServer server;
    /** Week totals: (app, ISO week) -> user -> summed points. */
    private final Map<WeekKey, Map<Integer, Long>> weekScores = new HashMap<>();
    private final Map<Integer, DuelStats> duelStats = new HashMap<>();
    /** (app, question id) -> counts in the order of REVIEW_TYPES. */
    private final Map<QuestionKey, int[]> reviews = new HashMap<>();

    private WebServiceServer(HttpServer server) {
        this.server = server;
    }

    public static WebServiceServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebServiceServer ws = new WebServiceServer(http);
        http.createContext("/", ws::handle);
        http.start();
        return ws;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            String call = ex.getRequestURI().getPath().substring(1);
            JsonElement body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            JsonObject resp = switch (call) {
                case "addScore" -> addScore(req);
                case "getScorePosition" -> getScorePosition(req);
                case "addDuelScore" -> addDuelScore(req);
                case "getUserDuelStats" -> getUserDuelStats(req);
                case "addQuizReview" -> addQuizReview(req);
                default -> null;
            };
            if (resp == null) {
                status = 404;
                reply = "{\"Error\":\"unknown call " + call + "\"}";
            } else {
                reply = resp.toString();
            }
        } catch (RuntimeException e) {
            status = 400;
            JsonObject err = new JsonObject();
            err.addProperty("Error", String.valueOf(e));
            reply = err.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String thisWeek() {
        LocalDate today = LocalDate.now();
        return today.get(IsoFields.WEEK_BASED_YEAR) + "-W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static int userId(JsonObject o) {
        return o.get("UserId").getAsInt();
    }

    private synchronized JsonObject addScore(JsonObject req) {
        Map<Integer, Long> users = weekScores.computeIfAbsent(new WeekKey(str(req, "AppId"), thisWeek()), k -> new HashMap<>());
        long total = users.merge(userId(req), num(req, "Points"), Long::sum);
        JsonObject resp = new JsonObject();
        resp.addProperty("WeekPoints", total);
        return resp;
    }

    private synchronized JsonObject getScorePosition(JsonObject req) {
        Map<Integer, Long> users = weekScores.getOrDefault(new WeekKey(str(req, "AppId"), thisWeek()), Map.of());
        Long mine = users.get(userId(req));
        int place = 0;
        if (mine != null) {
            place = 1;
            for (long other : users.values())
                if (other > mine)
                    place++;
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("UserPlace", place);
        return resp;
    }

    private synchronized JsonObject addDuelScore(JsonObject req) {
        DuelStats stats = duelStats.computeIfAbsent(userId(req), k -> new DuelStats());
        stats.totalScore = stats.totalScore.add(BigInteger.valueOf(num(req, "Points")));
        stats.games++;
        JsonElement winner = req.get("IsWinner");
        if (winner != null && !winner.isJsonNull() && winner.getAsBoolean())
            stats.wins++;
        return duelReply(stats);
    }

    private synchronized JsonObject getUserDuelStats(JsonObject req) {
        return duelReply(duelStats.getOrDefault(userId(req), new DuelStats()));
    }

    private static JsonObject duelReply(DuelStats stats) {
        JsonObject resp = new JsonObject();
        resp.addProperty("TotalScore", stats.totalScore);
        resp.addProperty("TotalWinCounter", stats.wins);
        resp.addProperty("TotalGameCounter", stats.games);
        return resp;
    }

    private synchronized JsonObject addQuizReview(JsonObject req) {
        int type = Arrays.asList(REVIEW_TYPES).indexOf(str(req, "ReviewType"));
        if (type < 0)
            throw new IllegalArgumentException("unknown ReviewType " + str(req, "ReviewType"));
        int[] counts = reviews.computeIfAbsent(new QuestionKey(str(req, "AppId"), str(req, "QuizNo")), k -> new int[4]);
        counts[type]++;
        JsonObject resp = new JsonObject();
        resp.addProperty("LikeCount", counts[0]);
        resp.addProperty("DislikeCount", counts[1]);
        resp.addProperty("CorrectCount", counts[2]);
        resp.addProperty("WrongCount", counts[3]);
        return resp;
    }
}
