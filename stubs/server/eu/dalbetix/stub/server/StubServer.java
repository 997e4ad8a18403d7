/*
 * Runs an HTTP server on the loopback address that answers the token, REST, weather and
 * version-file paths from one shared StubState. Every request goes through the single handler on
 * "/", where answer() parses it into a Request, picks a branch by path and method, and send()
 * writes the resulting Reply. answer() is synchronized on the server, as are reset(), getState()
 * and setVersionCode(), so requests run one at a time and never see the state swapped midway. REST
 * calls only work after POST /oauth/token has put a bearer token into mState.tokens. That token
 * expires after EXPIRES_IN seconds, and a refresh token is removed from the state as soon as it is
 * used. Bad parameters or bodies (IllegalArgumentException, JsonParseException) become 400, and
 * any other RuntimeException becomes 500.
 */
package eu.dalbetix.stub.server;

// Stands in for the app's backend (the OAuth and REST server that can't be had): a small HTTP server
// answering the paths that the SDK's API clients call, from the state in StubState.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eu.dalbetix.sdk.model.ITActivityList;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdExpiry;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;
import eu.dalbetix.sdk.model.ITContact;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITNews;
import eu.dalbetix.sdk.model.ITPart;
import eu.dalbetix.sdk.model.ITStream;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.sdk.model.ITUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in backend: POST /oauth/token, the REST API under /api/datahub/v1/ (bearer token
 * needed), the weather at /data/2.5/weather and the version file at /version.properties
 */
public class StubServer {

    private static final String API = "/api/datahub/v1/";
    private static final long DAY = 24L * 3600 * 1000;
    private static final int EXPIRES_IN = 3600;
    private static final long AD_LIFETIME = 30 * DAY;
    private static final List<String> ENERGIES = Arrays.asList("calorimetry", "elec", "gas", "water", "temp");

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private StubState mState;

    private StubServer(int port) throws IOException {
        mState = StubState.load();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, answer(exchange));
            }
        });
        mServer.start();
    }

    /**
     * Start a server with a freshly seeded state
     *
     * @param port the port on the loopback interface (the app's config names 8765)
     * @return the running server
     * @throws IOException if the port can't be bound
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /**
     * Stop the server and free its port
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * Replace the state by a freshly seeded one (tokens given out so far become invalid)
     */
    public synchronized void reset() {
        mState = StubState.load();
    }

    /**
     * @return the current state; lock this server while reading it during requests
     */
    public synchronized StubState getState() {
        return mState;
    }

    /**
     * @param versionCode the latest version code that the version file announces
     */
    public synchronized void setVersionCode(int versionCode) {
        mState.versionCode = versionCode;
    }

    /**
     * Run the server alone on port 8765 until the process is killed
     *
     * @param args unused
     * @throws Exception if it can't start
     */
    public static void main(String[] args) throws Exception {
        start(8765);
        System.out.println("Stand-in backend listening on http://localhost:8765/");
        Thread.currentThread().join();
    }

    private synchronized Reply answer(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API)) {
                return api(r, exchange.getRequestHeaders().getFirst("Authorization"));
            } else if (r.method.equals("POST") && path.equals("/oauth/token")) {
                return token(r);
            } else if (r.method.equals("GET") && path.equals("/data/2.5/weather")) {
                return weather(r);
            } else if (r.method.equals("GET") && path.equals("/version.properties")) {
                return new Reply(200, "text/plain", mState.versionKey + " = " + mState.versionCode + "\n");
            }
            return Reply.text(404, "Unknown path " + path);
        } catch (IllegalArgumentException | JsonParseException e) {
            return Reply.text(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            return Reply.text(500, e.toString());
        }
    }

    /**
     * Every failure here answers 400 with a plain-text message, an unknown client included. The
     * OAuth 2.0 standard instead has token errors answered as a JSON object with an error code
     * such as invalid_grant, and allows 401 when the client fails to authenticate.
     */
    private Reply token(Request r) {
        if (!mState.clientId.equals(r.param("client_id")) || !mState.clientSecret.equals(r.param("client_secret"))) {
            return Reply.text(400, "Unknown client");
        }
        String username;
        if ("password".equals(r.param("grant_type"))) {
            StubState.Account account = mState.account(r.param("username"));
            if (account == null || !account.password.equals(r.param("password"))) {
                return Reply.text(400, "Wrong username or password");
            }
            username = account.user.username;
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            username = mState.refreshTokens.remove(r.param("refresh_token"));
            if (username == null) {
                return Reply.text(400, "Unknown refresh token");
            }
        } else {
            return Reply.text(400, "Unsupported grant type");
        }
        String accessToken = newToken();
        String refreshToken = newToken();
        mState.tokens.put(accessToken, new StubState.Token(username, System.currentTimeMillis() + EXPIRES_IN * 1000L));
        mState.refreshTokens.put(refreshToken, username);
        JsonObject info = new JsonObject();
        info.addProperty("access_token", accessToken);
        info.addProperty("refresh_token", refreshToken);
        info.addProperty("expires_in", EXPIRES_IN);
        info.addProperty("token_type", "bearer");
        return Reply.json(info);
    }

    private String newToken() {
        return String.format(Locale.US, "%016x%016x", mRandom.nextLong(), mRandom.nextLong());
    }

    /**
     * This answers at the path of OpenWeatherMap's current-weather API but returns only name,
     * main.temp and one weather entry with description and icon. It ignores the units parameter,
     * so temperatures always come out in degrees Celsius, while the public API gives kelvin unless
     * units=metric or imperial is asked. The place is the nearest seeded one, and the values come
     * from noise keyed on the position rounded to 0.01 degree and on the day, not from
     * observations.
     */
    private Reply weather(Request r) {
        if (!mState.weatherKey.equals(r.param("appid"))) {
            // The public API answers a wrong key with 401 and a JSON body holding cod and message;
            // here the body is plain text.
            return Reply.text(401, "Invalid API key");
        }
        double lat = Double.parseDouble(r.required("lat"));
        double lon = Double.parseDouble(r.required("lon"));
        StubState.Place place = null;
        double best = Double.MAX_VALUE;
        for (StubState.Place candidate : mState.places) {
            double dLon = (candidate.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = (candidate.lat - lat) * (candidate.lat - lat) + dLon * dLon;
            if (distance < best) {
                best = distance;
                place = candidate;
            }
        }
        Calendar today = Calendar.getInstance();
        int dayOfYear = today.get(Calendar.DAY_OF_YEAR);
        long key = Math.round(lat * 100) * 31L + Math.round(lon * 100) * 17L
                + (today.get(Calendar.YEAR) * 1000L + dayOfYear) * 1000003L;
        double temp = 14 - 0.7 * (Math.abs(lat) - 45) - 9 * Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.0)
                + StubState.noise(key) * 4 - 2;
        StubState.Condition condition = mState.weather.get((int) (StubState.noise(key + 1) * mState.weather.size()));
        String description = condition.description.get(r.param("lang"));
        JsonObject main = new JsonObject();
        main.addProperty("temp", Math.round(temp * 10) / 10.0);
        JsonObject weather = new JsonObject();
        weather.addProperty("description", description != null ? description : condition.description.get("en"));
        // The icon code always gets the day suffix "d", whereas the public API uses "n" for
        // night-time conditions.
        weather.addProperty("icon", condition.icon + "d");
        JsonArray weathers = new JsonArray();
        weathers.add(weather);
        JsonObject result = new JsonObject();
        result.addProperty("name", place.name);
        result.add("main", main);
        result.add("weather", weathers);
        return Reply.json(result);
    }

    private Reply api(Request r, String authorization) {
        StubState.Token token = null;
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = mState.tokens.get(authorization.substring(7).trim());
        }
        if (token == null || token.expiry < System.currentTimeMillis()) {
            return Reply.text(401, "Missing, unknown or expired access token");
        }
        StubState.Account me = mState.account(token.username);
        long now = System.currentTimeMillis();

        // User, tags, news
        if (r.is("GET", "users/me")) {
            return Reply.json(me.user);
        }
        if (r.is("PUT", "users/me")) {
            ITUser user = r.body(ITUser.class);
            user.username = me.user.username;
            user.domain = me.user.domain;
            me.user = user;
            return Reply.json(user);
        }
        if (r.is("GET", "tags")) {
            return Reply.json(mState.tags);
        }
        if (r.is("GET", "news")) {
            long since = r.param("since") == null ? Long.MIN_VALUE : parseTime(r.param("since"));
            List<ITNews> news = new ArrayList<>();
            for (ITNews item : mState.news) {
                if (item.timestamp >= since) {
                    news.add(item);
                }
            }
            return Reply.json(news);
        }

        // Classified ads
        if (r.is("GET", "classifieds")) {
            List<ITClassifiedAd> ads = new ArrayList<>();
            for (StubState.Ad ad : mState.ads) {
                boolean mine = ad.owner.equals(me.user.username);
                // Hidden ads are deleted ones; others' expired ads are gone, own ones can be renewed
                if (ad.visibility == ITClassifiedAd.Visibility.PUBLIC && (mine || ad.ad.expirationDate > now)) {
                    ads.add(view(ad, me));
                }
            }
            return Reply.json(ads);
        }
        if (r.is("GET", "classifieds/categories")) {
            return Reply.json(mState.categories);
        }
        if (r.is("POST", "classifieds")) {
            StubState.Ad ad = new StubState.Ad();
            ad.owner = me.user.username;
            ad.ad = r.body(ITClassifiedAd.class);
            boolean known = false;
            for (ITClassifiedAdCategory category : mState.categories) {
                known |= category.key.equals(ad.ad.category);
            }
            if (!known || ad.ad.type == null) {
                return Reply.text(400, "Unknown category or type");
            }
            ad.ad.id = "ad-" + (mState.ads.size() + 1);
            ad.ad.creationDate = now;
            ad.ad.updateDate = now;
            ad.ad.expirationDate = now + AD_LIFETIME;
            mState.ads.add(ad);
            return Reply.json(view(ad, me));
        }
        if (r.segments[0].equals("classifieds") && r.segments.length > 1) {
            StubState.Ad ad = mState.ad(r.segments[1]);
            if (ad == null) {
                return Reply.text(404, "No such ad");
            }
            boolean mine = ad.owner.equals(me.user.username);
            if (r.is("PUT", "classifieds/*/visibility") || r.is("POST", "classifieds/*/renew")) {
                if (!mine) {
                    return Reply.text(403, "Not your ad");
                }
                if (r.segments[2].equals("renew")) {
                    ad.ad.expirationDate = now + AD_LIFETIME;
                    ITClassifiedAdExpiry expiry = new ITClassifiedAdExpiry();
                    expiry.expirationDate = ad.ad.expirationDate;
                    return Reply.json(expiry);
                }
                ad.visibility = ITClassifiedAd.Visibility.valueOf(r.field("visibility").toUpperCase(Locale.US));
                return Reply.empty();
            }
            if (r.is("POST", "classifieds/*/replies")) {
                ITClassifiedAdReply reply = r.body(ITClassifiedAdReply.class);
                if (isEmpty(reply.contactName) || (isEmpty(reply.contactPhone) && isEmpty(reply.contactEmail))) {
                    return Reply.text(400, "A reply needs a name and a phone number or an e-mail address");
                }
                ad.replies.put(me.user.username, reply);
                return Reply.empty();
            }
            if (r.is("DELETE", "classifieds/*/replies/me")) {
                ad.replies.remove(me.user.username);
                return Reply.empty();
            }
        }

        // Contacts and activities
        if (r.is("GET", "contacts")) {
            List<ITContact> contacts = new ArrayList<>(mState.contacts);
            contacts.addAll(me.contacts);
            return Reply.json(contacts);
        }
        if (r.is("POST", "contacts")) {
            ITContact contact = r.body(ITContact.class);
            if (isEmpty(contact.name) || isEmpty(contact.number)) {
                return Reply.text(400, "A contact needs a name and a number");
            }
            contact.visibility = ITContact.Visibility.PRIVATE;
            me.contacts.add(contact);
            return Reply.empty();
        }
        if (r.is("DELETE", "contacts")) {
            String name = r.required("name");
            String number = r.required("number");
            for (ITContact contact : me.contacts) {
                if (contact.name.equals(name) && contact.number.equals(number)) {
                    me.contacts.remove(contact);
                    return Reply.empty();
                }
            }
            return Reply.text(404, "No such private contact");
        }
        if (r.is("GET", "activities")) {
            ITActivityList activities = new ITActivityList();
            activities.activities = mState.activities;
            activities.totalCount = mState.activities.size();
            return Reply.json(activities);
        }

        // Part, streams and data
        if (r.is("GET", "parts/me")) {
            ITPart part = me.partId == null ? null : mState.part(me.partId);
            if (part == null) {
                return Reply.text(404, "This user is linked to no part");
            }
            part.users = new ArrayList<>();
            for (StubState.Account account : mState.accounts) {
                if (part.id.equals(account.partId)) {
                    part.users.add(account.user);
                }
            }
            return Reply.json(part);
        }
        if (r.is("GET", "streams/*")) {
            StubState.Stream stream = mState.stream(r.segments[1]);
            if (stream == null || !stream.tag("partId").equals(me.partId)) {
                return Reply.text(404, "No such stream");
            }
            return Reply.json(view(stream));
        }
        if (r.is("GET", "streams/data/*")) {
            ITData.Type type = dataType(r.segments[2]);
            List<ITDataResult> results = new ArrayList<>();
            for (String id : r.params("streamIds")) {
                StubState.Stream stream = mState.stream(id);
                if (stream != null && stream.tag("partId").equals(me.partId) && matches(stream, type, r)) {
                    addResult(results, stream, r);
                }
            }
            return Reply.json(results);
        }
        if (r.segments[0].equals("parts") && r.segments.length > 2) {
            if (!r.segments[1].equals(me.partId)) {
                return Reply.text(403, "Not your part");
            }
            List<StubState.Stream> streams = new ArrayList<>();
            for (StubState.Stream stream : mState.streams) {
                if (stream.tag("partId").equals(me.partId)) {
                    streams.add(stream);
                }
            }
            if (r.is("GET", "parts/*/streams")) {
                List<String> ids = new ArrayList<>();
                for (StubState.Stream stream : streams) {
                    if (r.param("measureType") == null || stream.tag("measureType").equalsIgnoreCase(r.param("measureType"))) {
                        ids.add(stream.stream.id);
                    }
                }
                return Reply.json(ids);
            }
            if (r.is("GET", "parts/*/data/*")) {
                ITData.Type type = dataType(r.segments[3]);
                List<String> activityKeys = r.params("activityKeys");
                List<ITDataResult> results = new ArrayList<>();
                for (StubState.Stream stream : streams) {
                    if ((activityKeys.isEmpty() || activityKeys.contains(stream.tag("activityKey"))) && matches(stream, type, r)) {
                        addResult(results, stream, r);
                    }
                }
                return Reply.json(results);
            }
            if (r.is("POST", "parts/*/activities/*/*")) {
                return publish(streams, r.segments[3], dataType(r.segments[4]), r.body(ITData.class), me);
            }
            if (r.is("GET", "parts/*/activities/*/*")) {
                return dataAt(streams, r.segments[3], dataType(r.segments[4]), r);
            }
        }

        // Notifications
        if (r.is("GET", "subscriptions")) {
            List<String> names = r.params("categories");
            if (names.isEmpty()) {
                for (ITSubscription.Category category : ITSubscription.Category.values()) {
                    if (category != ITSubscription.Category.UNKNOWN) {
                        names.add(category.name());
                    }
                }
            }
            List<ITSubscription> subscriptions = new ArrayList<>();
            for (String name : names) {
                ITSubscription subscription = new ITSubscription();
                subscription.category = category(name);
                List<String> emails = me.emails.get(subscription.category.name());
                List<ITSubscription.PushToken> push = me.push.get(subscription.category.name());
                subscription.emails = emails == null ? new String[0] : emails.toArray(new String[0]);
                subscription.push = push == null ? new ITSubscription.PushToken[0] : push.toArray(new ITSubscription.PushToken[0]);
                subscriptions.add(subscription);
            }
            return Reply.json(subscriptions);
        }
        if (r.is("PUT", "subscriptions/*/push")) {
            ITSubscription.PushToken pushToken = r.body(ITSubscription.PushToken.class);
            List<ITSubscription.PushToken> push = pushList(me, r.segments[1]);
            removeDevice(push, pushToken.deviceId);
            push.add(pushToken);
            return Reply.empty();
        }
        if (r.is("DELETE", "subscriptions/*/push/*")) {
            removeDevice(pushList(me, r.segments[1]), r.segments[3]);
            return Reply.empty();
        }
        if (r.is("PUT", "subscriptions/*/emails") || r.is("DELETE", "subscriptions/*/emails")) {
            String name = category(r.segments[1]).name();
            if (!me.emails.containsKey(name)) {
                me.emails.put(name, new ArrayList<String>());
            }
            List<String> emails = me.emails.get(name);
            if (r.method.equals("DELETE")) {
                emails.remove(r.required("email"));
            } else if (!emails.contains(r.field("email"))) {
                emails.add(r.field("email"));
            }
            return Reply.empty();
        }
        if (r.is("PUT", "devices/*")) {
            ITSubscription.PushToken pushToken = r.body(ITSubscription.PushToken.class);
            pushToken.deviceId = r.segments[1];
            me.devices.put(pushToken.deviceId, pushToken);
            return Reply.empty();
        }
        return Reply.text(404, "Unknown path " + r.method + " " + API + String.join("/", r.segments));
    }

    /**
     * An ad as the caller sees it: whether it is the caller's, whether the caller replied, and the
     * replies on the caller's own ads only
     */
    private ITClassifiedAd view(StubState.Ad ad, StubState.Account me) {
        ITClassifiedAd view = mGson.fromJson(mGson.toJsonTree(ad.ad), ITClassifiedAd.class);
        view.isMine = ad.owner.equals(me.user.username);
        view.hasMyReply = ad.replies.containsKey(me.user.username);
        view.replies = view.isMine ? new ArrayList<>(ad.replies.values()) : new ArrayList<ITClassifiedAdReply>();
        return view;
    }

    /**
     * A stream with its newest datum as last value
     */
    private static ITStream view(StubState.Stream stream) {
        stream.stream.lastValue = stream.data.isEmpty() ? null : stream.data.get(stream.data.size() - 1);
        return stream.stream;
    }

    /**
     * Whether a stream holds data of a type, and of the frequency asked for if any
     */
    private static boolean matches(StubState.Stream stream, ITData.Type type, Request r) {
        return stream.type == type && (r.param("frequency") == null || stream.tag("frequency").equals(r.param("frequency")));
    }

    /**
     * Add the page asked for of a stream's data between startTime and endTime, if there are any
     */
    private static void addResult(List<ITDataResult> results, StubState.Stream stream, Request r) {
        List<ITData> data = range(stream, r);
        if (!data.isEmpty()) {
            ITDataResult result = new ITDataResult();
            result.stream = view(stream);
            result.totalCount = data.size();
            result.data = page(data, r);
            results.add(result);
        }
    }

    private static List<ITData> range(StubState.Stream stream, Request r) {
        long start = r.param("startTime") == null ? Long.MIN_VALUE : parseTime(r.param("startTime"));
        long end = r.param("endTime") == null ? Long.MAX_VALUE : parseTime(r.param("endTime"));
        List<ITData> data = new ArrayList<>();
        for (ITData datum : stream.data) {
            if (datum.timestamp >= start && datum.timestamp <= end) {
                data.add(datum);
            }
        }
        return data;
    }

    /**
     * Page "page" (1-based) of "countByPage" items; all items when no count is given
     */
    private static <T> List<T> page(List<T> items, Request r) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        long count = r.param("countByPage") == null ? items.size() : Integer.parseInt(r.param("countByPage"));
        long from = (page - 1) * count;
        if (page < 1 || from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + count)));
    }

    /**
     * The data of one activity of the part, all its matching streams together, paged
     */
    private static Reply dataAt(List<StubState.Stream> streams, String activityKey, ITData.Type type, Request r) {
        List<ITData> data = new ArrayList<>();
        final Map<ITData, StubState.Stream> owners = new IdentityHashMap<>();
        StubState.Stream first = null;
        for (StubState.Stream stream : streams) {
            if (stream.tag("activityKey").equals(activityKey) && matches(stream, type, r)) {
                first = first == null ? stream : first;
                for (ITData datum : range(stream, r)) {
                    data.add(datum);
                    owners.put(datum, stream);
                }
            }
        }
        Collections.sort(data, new Comparator<ITData>() {
            @Override
            public int compare(ITData lhs, ITData rhs) {
                return Long.compare(lhs.timestamp, rhs.timestamp);
            }
        });
        ITDataResult result = new ITDataResult();
        result.totalCount = data.size();
        result.data = page(data, r);
        StubState.Stream stream = result.data.isEmpty() ? first : owners.get(result.data.get(0));
        result.stream = stream == null ? null : view(stream);
        return Reply.json(result);
    }

    /**
     * Store a reading in the part's stream of that activity, type and the user's domain; a human
     * stream is made on the first reading, and a reading at the same time is replaced
     */
    private Reply publish(List<StubState.Stream> streams, String activityKey, ITData.Type type, ITData datum,
                          StubState.Account me) {
        StubState.Stream target = null;
        for (StubState.Stream stream : streams) {
            if (stream.tag("activityKey").equals(activityKey) && stream.type == type
                    && stream.tag("sourceType").equals("human") && stream.tag("sourceDomain").equals(me.user.domain)) {
                target = stream;
            }
        }
        if (target == null) {
            String measureType = "";
            for (String energy : ENERGIES) {
                if (measureType.isEmpty() && activityKey.toLowerCase(Locale.US).contains(energy)) {
                    measureType = energy;
                }
            }
            String unit = "";
            for (StubState.Stream stream : mState.streams) {
                if (unit.isEmpty() && stream.tag("measureType").equals(measureType)) {
                    unit = stream.tag("unit");
                }
            }
            target = new StubState.Stream();
            target.type = type;
            target.stream = new ITStream();
            target.stream.id = me.partId + "-" + activityKey + "-" + me.user.username;
            target.stream.tags.put("partId", me.partId);
            target.stream.tags.put("sourceType", "human");
            target.stream.tags.put("sourceDomain", me.user.domain);
            target.stream.tags.put("measureType", measureType);
            target.stream.tags.put("activityKey", activityKey);
            target.stream.tags.put("dataType", type.name().toLowerCase(Locale.US));
            target.stream.tags.put("frequency", "0");
            target.stream.tags.put("unit", unit);
            mState.streams.add(target);
        }
        for (ITData old : new ArrayList<>(target.data)) {
            if (old.timestamp == datum.timestamp) {
                target.data.remove(old);
            }
        }
        target.data.add(datum);
        StubState.sort(target);
        return Reply.empty();
    }

    private static List<ITSubscription.PushToken> pushList(StubState.Account me, String category) {
        String name = category(category).name();
        if (!me.push.containsKey(name)) {
            me.push.put(name, new ArrayList<ITSubscription.PushToken>());
        }
        return me.push.get(name);
    }

    private static void removeDevice(List<ITSubscription.PushToken> push, String deviceId) {
        for (ITSubscription.PushToken pushToken : new ArrayList<>(push)) {
            if (pushToken.deviceId != null && pushToken.deviceId.equals(deviceId)) {
                push.remove(pushToken);
            }
        }
    }

    private static ITSubscription.Category category(String name) {
        return ITSubscription.Category.valueOf(name.toUpperCase(Locale.US));
    }

    private static ITData.Type dataType(String name) {
        return ITData.Type.valueOf(name.toUpperCase(Locale.US));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * @param iso a time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC)
     * @return epoch ms
     */
    private static long parseTime(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(iso).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time " + iso);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
            exchange.sendResponseHeaders(reply.code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    /**
     * A request: method, path segments below the API root, query (or form) parameters and body
     */
    private class Request {
        final String method;
        final String[] segments;
        final Map<String, List<String>> params = new HashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String path = exchange.getRequestURI().getPath();
            segments = path.startsWith(API) ? path.substring(API.length()).split("/") : new String[0];
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            addParams(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                addParams(body);
            }
        }

        private void addParams(String encoded) throws UnsupportedEncodingException {
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                    String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                    if (!params.containsKey(name)) {
                        params.put(name, new ArrayList<String>());
                    }
                    params.get(name).add(value);
                }
            }
        }

        /**
         * Whether the request has this method and path; "*" stands for any one segment
         */
        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : new ArrayList<>(values);
        }

        String required(String name) {
            if (param(name) == null) {
                throw new IllegalArgumentException("Missing parameter " + name);
            }
            return param(name);
        }

        <T> T body(Class<T> type) {
            T value = mGson.fromJson(body, type);
            if (value == null) {
                throw new IllegalArgumentException("Missing body");
            }
            return value;
        }

        String field(String name) {
            JsonObject object = body(JsonObject.class);
            if (!object.has(name) || !object.get(name).isJsonPrimitive()) {
                throw new IllegalArgumentException("Missing field " + name);
            }
            return object.get(name).getAsString();
        }
    }

    /**
     * An answer: status, content type and body (null for none)
     */
    private static class Reply {
        final int code;
        final String type;
        final String body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json", new Gson().toJson(value));
        }

        static Reply text(int code, String message) {
            return new Reply(code, "text/plain", message);
        }

        static Reply empty() {
            return new Reply(204, null, null);
        }
    }
}
