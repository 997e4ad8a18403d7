package eu.dalbetix.app.portal.model;

import static org.junit.Assert.assertEquals;

import eu.dalbetix.sdk.model.ITNews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NewsHelperTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    // Order of J9's card and J10's lists: coming events soonest first, then the rest newest
    // first; an event counts by its own time until 3 days after it, then by its publication
    @Test
    public void comingEventsFirstThenNewestFirst() {
        long now = System.currentTimeMillis();
        List<ITNews> news = Arrays.asList(
                news("old-info", now - 10 * DAY, 0),
                news("later-event", now - 20 * DAY, now + 9 * DAY),
                news("recent-info", now - 2 * DAY, 0),
                news("past-event", now - 4 * DAY, now - DAY),
                news("old-event", now - 3 * DAY, now - 5 * DAY),
                news("next-event", now - 30 * DAY, now + DAY));
        NewsHelper.sort(news);
        List<String> ids = new ArrayList<>();
        for (ITNews item : news) {
            ids.add(item.id);
        }
        assertEquals(Arrays.asList("next-event", "later-event", "past-event", "recent-info", "old-event",
                "old-info"), ids);
    }

    private static ITNews news(String id, long timestamp, long eventTimestamp) {
        ITNews news = new ITNews();
        news.id = id;
        news.timestamp = timestamp;
        news.eventTimestamp = eventTimestamp;
        return news;
    }
}
