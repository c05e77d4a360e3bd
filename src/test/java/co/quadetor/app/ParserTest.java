/*
 * Feeds hand-built JSON replies to JsonParser and checks the wrappers and structs it returns, then
 * checks URL, XML and intent helpers from Tools and the two Util classes. reply() wraps any data
 * block in the envelope with a request block carrying the status, so each test varies only the
 * status and the data. JUnit makes a new instance, and so a new mParser, for each test, and no
 * test depends on another.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.ListEventsResponseWrapper;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.utils.JsonParser;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.utils.linkedin.oauth2.Util;

/**
 * The rules by which JsonParser turns the back-end's replies into the app's structs, and those of
 * the small helpers that read URLs and intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final JsonParser mParser = new JsonParser();

    /**
     * The data text is spliced in unquoted, so it must itself be valid JSON; reply(401, "{}")
     * gives request status 401 with an empty data object.
     */
    private static String reply(int status, String data) {
        return "{\"request\":{\"url\":\"http://api.sample-app.example/x\",\"status\":" + status
                + ",\"api_version\":\"1\"},\"data\":" + data + "}";
    }

    @Test
    public void onlyAReplyWithStatus200CarriesData() {
        String data = "{\"token\":\"t-1\",\"user\":{\"id\":7,\"name\":\"Ann\",\"email\":\"a@x.example\"}}";
        // Under status 200 the token and the user's id are read from data.
        AuthResponseWrapper ok = mParser.getAuthToken(reply(200, data));
        assertEquals("t-1", ok.getToken());
        assertEquals(7, ok.getUser().getId());

        // The same data under 401 is ignored: the status is still reported from the request block,
        // but the token stays null.
        AuthResponseWrapper refused = mParser.getAuthToken(reply(401, data));
        assertEquals(401, refused.getStatus());
        assertNull(refused.getToken());
        // No reply at all, or one without its request block, reads as a failure.
        assertEquals(0, mParser.getAuthToken(null).getStatus());
        assertEquals(0, mParser.getAuthToken("{\"data\":" + data + "}").getStatus());
    }

    @Test
    public void signInErrorsOfUserAndAuthorizationAreOneSet() {
        // Field errors come in two places, under user and under auth, and the wrapper merges them
        // into one bundle keyed by field name.
        AuthResponseWrapper auth = mParser.getAuthToken(reply(200, "{\"token\":null,"
                + "\"user\":{\"errors\":{\"name\":[\"can't be blank\"],\"email\":[\"is taken\"]}},"
                + "\"auth\":{\"id\":3,\"errors\":{\"email\":[\"is invalid\"]}}}"));
        assertNull(auth.getToken());
        assertEquals(3, auth.getAuthorization().getId());
        // Two keys, not three: name comes only from the user, and email appears in both but is
        // kept once.
        assertEquals(2, auth.getErrors().size());
        assertEquals("can't be blank", auth.getErrors().getStringArrayList("name").get(0));
        // The authorization's list of a field replaces the user's.
        assertEquals("is invalid", auth.getErrors().getStringArrayList("email").get(0));
    }

    @Test
    public void eventsComeWrappedWithTheirPagination() {
        // Each event sits inside its own "event" object, and the pagination block lies beside the
        // list; the second event has no start_at, and the list is still read in full.
        ListEventsResponseWrapper events = mParser.getListEvents(reply(200, "{\"events\":["
                + "{\"event\":{\"id\":1,\"title\":\"A\",\"start_at\":\"2026-03-01 18:30:00 +0000\"}},"
                + "{\"event\":{\"id\":2,\"title\":\"B\"}}],"
                + "\"current_event\":{\"event\":{\"id\":1}},"
                + "\"pagination\":{\"total_pages\":3,\"current_page\":1,\"next_page\":\"2\"}}"));
        assertEquals(2, events.getListEvent().size());
        assertEquals("B", events.getListEvent().get(1).getTitle());
        // The start time is read with its offset into epoch milliseconds; the fixed value pins the
        // exact instant.
        assertEquals(1772389800000L, events.getListEvent().get(0).getStartAt().getTime());
        assertEquals(1, events.getCurrentEvent().getId());
        // total_pages is what getTotalPage returns.
        assertEquals(3, events.getPagination().getTotalPage());
    }

    @Test
    public void cmsTreeIsFlattenedChildrenFirstWithTheirFolder() {
        List<CMSMenuItem> items = mParser.getListCMSMenuItems(reply(200, "{\"cms_items\":["
                + "{\"id\":5,\"type\":\"folder\",\"subitems\":[{\"id\":7,\"type\":\"article\"},"
                + "{\"id\":8,\"type\":\"folder\",\"subitems\":[{\"id\":9,\"type\":\"image\"}]}]},"
                + "{\"id\":6,\"type\":\"url\"}]}")).getListCMSMenuItems();
        // Each item becomes "id<parentId", so a single list comparison checks both the order and
        // the parents.
        List<String> idAndParent = new ArrayList<>();
        for (CMSMenuItem item : items)
            idAndParent.add(item.getId() + "<" + item.getParentId());
        // Folder 5 holds 7 and folder 8, and 8 holds 9; children come before their folder, depth
        // first, giving 7, then 9 before 8, then 5; top-level items get parent 0, so 5<0 and 6<0.
        assertEquals(List.of("7<5", "9<8", "8<5", "5<0", "6<0"), idAndParent);
    }

    /** A query parameter without '=' or without a value is read as empty, as in a LinkedIn profile URL. */
    @Test
    public void queryParameterWithoutValueIsEmpty() throws Exception {
        // "trk" has no '=' and "ref" has '=' with nothing after it; both map to "", not to null.
        Map<String, String> query = Tools.parseUrl("https://www.example.com/p?id=7&trk&ref=");
        assertEquals("7", query.get("id"));
        assertEquals("", query.get("trk"));
        assertEquals("", query.get("ref"));
        // In the XML the separator is written as &amp;; the id parameter of the profile url comes
        // back under the key user_id.
        Map<String, String> person = Util.parseXmlWithUserInfo("<person><first-name>Sven</first-name>"
                + "<url>https://www.linkedin.com/profile/view?id=li-1&amp;trk=</url></person>");
        assertEquals("li-1", person.get("user_id"));
        // This Util reads its parameters from the part after '#', and an empty access_token is ""
        // there as well.
        assertEquals("", co.quadetor.app.utils.instagram.oauth2.Util
                .parseUrl("https://www.example.com/cb#access_token=").get("access_token"));
    }

    @Test
    public void intentWithoutTheExtraGivesTheCallersDefault() {
        // A null intent and an intent without the extra both return the default passed in; passing
        // true tells a default apart from a read false.
        assertTrue(Tools.getBooleanFromIntent(null, "changed_data", true));
        assertTrue(Tools.getBooleanFromIntent(new Intent(), "changed_data", true));
    }
}
