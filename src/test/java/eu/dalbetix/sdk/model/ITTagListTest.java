package eu.dalbetix.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITTagListTest {

    private static ITTagList parse(String json) {
        JsonElement element = new JsonParser().parse(json);
        return new ITTagList.Deserializer().deserialize(element, ITTagList.class, null);
    }

    @Test
    public void readsTheServerShape() {
        ITTagList tags = parse("[{\"key\":\"unit\",\"tags\":["
                + "{\"key\":\"kwh\",\"label\":{\"en\":\"Kilowatt hour\"},\"short_label\":{\"en\":\"kWh\"}}]},"
                + "{\"key\":\"room\",\"tags\":[{\"key\":\"kitchen\",\"label\":{\"en\":\"Kitchen\"}}]}]");

        assertEquals(2, tags.tags.size());
        assertEquals("unit", tags.get("kwh").category);
        assertEquals("Kilowatt hour", tags.get("kwh").getLabel("en"));
        assertEquals("kWh", tags.get("kwh").getShortLabel("en"));
        assertEquals("room", tags.get("kitchen").category);
        assertNull(tags.get("kitchen").getShortLabel("en"));
        assertNull(tags.get("garage"));
    }

    @Test
    public void readsTheStoredShape() {
        // What ITPTags.toJson writes: one category without a key, each tag keeping its own category
        ITTagList tags = parse("[{\"tags\":["
                + "{\"key\":\"kwh\",\"category\":\"unit\",\"short_label\":{\"en\":\"kWh\"},\"label\":{\"en\":\"Kilowatt hour\"}},"
                + "{\"key\":\"f1\",\"category\":\"floor\",\"short_label\":{},\"label\":{\"en\":\"First floor\"}}]}]");

        assertEquals(2, tags.tags.size());
        assertEquals("unit", tags.get("kwh").category);
        assertEquals("kWh", tags.get("kwh").getShortLabel("en"));
        assertEquals("floor", tags.get("f1").category);
        assertEquals("First floor", tags.get("f1").getLabel("en"));
    }
}
