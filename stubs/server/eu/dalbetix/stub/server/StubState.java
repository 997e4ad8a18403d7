package eu.dalbetix.stub.server;

// Stands in for the app's backend (the OAuth and REST server that can't be had): its data, kept in
// memory, seeded from seed.json and changed by what the app sends.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import eu.dalbetix.sdk.model.ITActivity;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;
import eu.dalbetix.sdk.model.ITContact;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITNews;
import eu.dalbetix.sdk.model.ITPart;
import eu.dalbetix.sdk.model.ITStream;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.sdk.model.ITUser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole state of the stand-in backend, in the models' shapes
 */
public class StubState {

    /** Seed keys whose numbers are offsets in days from the load, turned into epoch ms */
    private static final List<String> DATE_KEYS = Arrays.asList("creationDate", "updateDate", "expirationDate",
            "timestamp", "eventTimestamp");
    private static final long DAY = 24L * 3600 * 1000;
    /** Days of generated sensor data, today included */
    private static final int SENSOR_DAYS = 800;

    public String clientId;
    public String clientSecret;
    public String weatherKey;
    /** The version file answers "versionKey = versionCode" */
    public String versionKey;
    public int versionCode;
    public List<Account> accounts = new ArrayList<>();
    public List<ITClassifiedAdCategory> categories = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<ITNews> news = new ArrayList<>();
    /** The public contacts; private ones are in each account */
    public List<ITContact> contacts = new ArrayList<>();
    /** Tag categories in the server shape: [{"key", "tags": [{"key", "label", "short_label"}]}] */
    public JsonArray tags = new JsonArray();
    public List<ITActivity> activities = new ArrayList<>();
    public List<ITPart> parts = new ArrayList<>();
    public List<Stream> streams = new ArrayList<>();
    public List<Place> places = new ArrayList<>();
    public List<Condition> weather = new ArrayList<>();
    /** Access tokens given out, with their owner and expiry */
    public Map<String, Token> tokens = new HashMap<>();
    /** Refresh tokens given out -> username */
    public Map<String, String> refreshTokens = new HashMap<>();

    /**
     * A user with a password, the part the user lives in (null if none), private contacts and
     * notification settings
     */
    public static class Account {
        public String password;
        public String partId;
        public ITUser user;
        public List<ITContact> contacts = new ArrayList<>();
        /** Category name (upper case) -> subscribed e-mail addresses */
        public Map<String, List<String>> emails = new HashMap<>();
        /** Category name (upper case) -> subscribed devices */
        public Map<String, List<ITSubscription.PushToken>> push = new HashMap<>();
        /** Device id -> the push token registered for it */
        public Map<String, ITSubscription.PushToken> devices = new HashMap<>();
    }

    /**
     * A classified ad with its publisher's username, its visibility and the replies by username
     */
    public static class Ad {
        public String owner;
        public ITClassifiedAd.Visibility visibility = ITClassifiedAd.Visibility.PUBLIC;
        public ITClassifiedAd ad;
        public Map<String, ITClassifiedAdReply> replies = new LinkedHashMap<>();
    }

    /**
     * A stream, the type of its data and its data, ascending by time; a sensor stream's daily data
     * are made from dailyBase, scaled by a yearly wave of amplitude season and a daily spread
     */
    public static class Stream {
        public ITStream stream;
        public ITData.Type type;
        public double dailyBase;
        public double season;
        public double spread = 0.3;
        public List<ITData> data = new ArrayList<>();

        /**
         * @param tag a tag key
         * @return the tag's value, "" if none
         */
        public String tag(String tag) {
            String value = stream.tags.get(tag);
            return value == null ? "" : value;
        }
    }

    /**
     * An access token's owner and expiry (epoch ms)
     */
    public static class Token {
        public String username;
        public long expiry;

        public Token(String username, long expiry) {
            this.username = username;
            this.expiry = expiry;
        }
    }

    /**
     * A place the weather can be asked about
     */
    public static class Place {
        public String name;
        public double lat;
        public double lon;
    }

    /**
     * A weather condition: icon code (without the day/night letter) and description by language
     */
    public static class Condition {
        public String icon;
        public Map<String, String> description = new HashMap<>();
    }

    /**
     * Reads the seed, resolving its relative dates against now and making the sensor data
     *
     * @return a new state
     */
    public static StubState load() {
        long now = System.currentTimeMillis();
        JsonElement seed = JsonParser.parseReader(new InputStreamReader(
                StubState.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8));
        resolveDates(seed, now);
        StubState state = new Gson().fromJson(seed, StubState.class);
        for (Stream stream : state.streams) {
            if (stream.dailyBase != 0) {
                generate(stream, now);
            }
        }
        return state;
    }

    private static void resolveDates(JsonElement element, long now) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                resolveDates(child, now);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (DATE_KEYS.contains(entry.getKey()) && entry.getValue().isJsonPrimitive()) {
                    entry.setValue(new JsonPrimitive(now + Math.round(entry.getValue().getAsDouble() * DAY)));
                } else {
                    resolveDates(entry.getValue(), now);
                }
            }
        }
    }

    /**
     * One datum a day at local midnight, from SENSOR_DAYS - 1 days ago to today; the same day gives
     * the same value
     */
    private static void generate(Stream stream, long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1 - SENSOR_DAYS);
        for (int i = 0; i < SENSOR_DAYS; i++) {
            long dayKey = day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR);
            double wave = Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
            double noise = 1 + stream.spread * (noise(stream.stream.id.hashCode() * 100003L + dayKey) - 0.5);
            ITData datum = new ITData();
            datum.timestamp = day.getTimeInMillis();
            datum.value = Math.round(stream.dailyBase * (1 + stream.season * wave) * noise * 100) / 100.0;
            datum.trustLevel = ITData.TrustLevel.SENSOR;
            stream.data.add(datum);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * @param key any number
     * @return a number in [0, 1) that looks random but depends only on the key (splitmix64)
     */
    static double noise(long key) {
        long z = key * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) / (double) (1L << 53);
    }

    /**
     * Puts a stream's data back in ascending order of time
     *
     * @param stream the stream
     */
    public static void sort(Stream stream) {
        stream.data.sort(new Comparator<ITData>() {
            @Override
            public int compare(ITData lhs, ITData rhs) {
                return Long.compare(lhs.timestamp, rhs.timestamp);
            }
        });
    }

    /**
     * @param username a username
     * @return its account, null if none
     */
    public Account account(String username) {
        for (Account account : accounts) {
            if (account.user.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * @param id an ad id
     * @return the ad, null if none
     */
    public Ad ad(String id) {
        for (Ad ad : ads) {
            if (ad.ad.id.equals(id)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * @param id a part id
     * @return the part, null if none
     */
    public ITPart part(String id) {
        for (ITPart part : parts) {
            if (part.id.equals(id)) {
                return part;
            }
        }
        return null;
    }

    /**
     * @param id a stream id
     * @return the stream, null if none
     */
    public Stream stream(String id) {
        for (Stream stream : streams) {
            if (stream.stream.id.equals(id)) {
                return stream;
            }
        }
        return null;
    }
}
