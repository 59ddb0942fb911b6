// Stand-in for the pilgrims' API server (/hajj/api?...&param=<JSON>): answers every requestType
// the app sends from the data file, and keeps what clients send (registrations, contacts, marked
// places) while it runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All state lives in the JSON this was built from: registrations append pilgrims to data, and
 * marked places and contact changes edit stored pilgrim objects in place, so later answers see
 * them. Every change goes through the synchronized answer, so simultaneous requests take turns.
 */
final class HajjApi {

    private final JsonObject data;
    /**
     * Values are the very objects inside data, so an edit through a key shows in the pilgrims
     * array too; one pilgrim can sit under several keys, one per registration.
     */
    private final Map<String, JsonObject> pilgrimsByRegKey = new HashMap<>();
    /**
     * The first registration gets "RK2000000001", the next "RK2000000002".
     */
    private long nextRegKey = 2000000001L;
    /**
     * Shared by new marked places and new contact numbers: a first new place takes "9001", a
     * following new number "9002".
     */
    private int nextId = 9001;

    HajjApi(JsonObject data) {
        this.data = data;
        for (JsonElement p : data.getAsJsonArray("pilgrims")) {
            // Pilgrims without a regKey in the file are reachable only after a REGISTRATION by
            // their tracking number.
            if (p.getAsJsonObject().has("regKey")) {
                pilgrimsByRegKey.put(str(p.getAsJsonObject(), "regKey"), p.getAsJsonObject());
            }
        }
    }

    /** The answer to one request, {"bdHajjResponse": {...}}. */
    synchronized JsonObject answer(JsonObject request) {
        JsonObject req = request.getAsJsonObject("bdHajjRequest");
        // Every type but REGISTRATION needs a known regKey first: an unknown type with a valid key
        // answers "Unknown requestType", with a bad or missing key "Invalid regKey".
        String type = str(req, "requestType");
        if (type.equals("REGISTRATION")) {
            return registration(req.getAsJsonObject("regData"));
        }
        // LOCATION_UPDATE carries its key inside locationData; the other types carry it at the top
        // of the request.
        JsonObject pilgrim = pilgrimsByRegKey.get(
                type.equals("LOCATION_UPDATE") ? str(req.getAsJsonObject("locationData"), "regKey") : str(req, "regKey"));
        if (pilgrim == null) {
            return error("Invalid regKey");
        }
        switch (type) {
            case "MY_PROFILE":
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"pilgrimName", "pilgrimId", "passportExpiryDate", "dateOfbirth", "photo", "passportNumber", "details"}) {
                    // Copied so the reply shares no objects with the stored pilgrim; a pilgrim
                    // registered from another country has all seven keys set by registration.
                    profile.add(key, pilgrim.get(key).deepCopy());
                }
                return ok(body("profileInfo", profile));
            case "NEWS":
                // Shared lists sit under lists by the request type's own name, while the two tent
                // types below read the pilgrim's own arrays.
                return changes(req, data.getAsJsonObject("lists").getAsJsonArray(type), "newsList", "news");
            case "INFORMATION":
                return changes(req, data.getAsJsonObject("lists").getAsJsonArray(type), "informationList", "information");
            case "HISTORICAL_PLACE":
                return changes(req, data.getAsJsonObject("lists").getAsJsonArray(type), "placeList", "hPlace");
            case "HAJJ_PROCEDURE":
                return changes(req, data.getAsJsonObject("lists").getAsJsonArray(type), "procedureList", "procedure");
            case "EMERGENCY_CONTACT":
                return changes(req, data.getAsJsonObject("lists").getAsJsonArray(type), "contactList", "contact");
            case "TENT_LOCATION":
                return changes(req, pilgrim.getAsJsonArray("tents"), "tentLocationList", "location");
            case "ARAFAT_TENT_LOCATION":
                return changes(req, pilgrim.getAsJsonArray("arafatTents"), "tentLocationList", "location");
            case "LIST_SURAH":
                // Surahs and places are sent whole each time, with no version check against the
                // client's data.
                return ok(body("surahList", list("surah", data.getAsJsonArray("surahs"))));
            case "LOCATION_LIST":
                JsonObject locations = body("myLolocationList", list("location", pilgrim.getAsJsonArray("places")));
                locations.add("otherLolocationList", list("location", data.getAsJsonArray("places")));
                return ok(locations);
            case "LOCATION_UPDATE":
                markPlace(pilgrim, req.getAsJsonObject("locationData"));
                return ok(new JsonObject());
            case "CONTACT_LIST":
                JsonArray contacts = new JsonArray();
                for (JsonElement c : pilgrim.getAsJsonArray("contacts")) {
                    // A contact whose tracking number matches no pilgrim is left out silently; the
                    // list goes in responseStatus.data with an empty body.
                    JsonObject other = byTrackingNo(pilgrim, str(c.getAsJsonObject(), "trackingNo"));
                    if (other != null) {
                        contacts.add(contact(other, c.getAsJsonObject()));
                    }
                }
                return ok(new JsonObject(), contacts);
            case "CONTACT_UPDATE":
                return contactUpdate(pilgrim, req.getAsJsonObject("data"));
            case "CONTACT_SEARCH":
                // A blank keyword matches nobody; otherwise the first pilgrim in file order whose
                // id, passport or tracking number equals it, ignoring case, is answered with its
                // own numbers.
                String keyword = str(req.getAsJsonObject("data"), "keyword").trim();
                for (JsonElement p : data.getAsJsonArray("pilgrims")) {
                    JsonObject o = p.getAsJsonObject();
                    if (!keyword.isEmpty() && (keyword.equalsIgnoreCase(str(o, "pilgrimId"))
                            || keyword.equalsIgnoreCase(str(o, "passportNumber")) || keyword.equalsIgnoreCase(str(o, "trackingNo")))) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("relation", "PILGRIM");
                        entry.add("contact", o.get("numbers"));
                        return ok(new JsonObject(), contact(o, entry));
                    }
                }
                return error("No pilgrim found");
            default:
                return error("Unknown requestType");
        }
    }

    private JsonObject registration(JsonObject reg) {
        JsonObject pilgrim = null;
        // Bangladesh, in any case, must name a tracking number in the file; any other nationality
        // creates a new pilgrim on every call, even for a repeated name.
        if (str(reg, "nationality").equalsIgnoreCase("Bangladesh")) {
            String trackingNo = str(reg, "trackingNo").trim();
            for (JsonElement p : data.getAsJsonArray("pilgrims")) {
                // A blank tracking number never matches, giving "Invalid tracking number"; with
                // duplicates in the file the last one wins, as the loop does not stop.
                if (!trackingNo.isEmpty() && trackingNo.equalsIgnoreCase(str(p.getAsJsonObject(), "trackingNo"))) {
                    pilgrim = p.getAsJsonObject();
                }
            }
            if (pilgrim == null) {
                return error("Invalid tracking number");
            }
        } else {
            String name = decode(str(reg, "name"));
            pilgrim = new JsonObject();
            pilgrim.addProperty("trackingNo", "");
            pilgrim.addProperty("pilgrimName", name);
            pilgrim.addProperty("nameBn", name);
            pilgrim.addProperty("pilgrimId", "");
            pilgrim.addProperty("passportNumber", "");
            pilgrim.addProperty("passportExpiryDate", "");
            pilgrim.addProperty("dateOfbirth", str(reg, "dateOfBirth"));
            pilgrim.addProperty("photo", "");
            pilgrim.addProperty("publicUrl", "");
            // Only the name is URL-decoded; nationality, birth date and mobile number go in as
            // sent, then the card is Base64-encoded as the single details part.
            String html = "<h3>" + name + "</h3><p>" + str(reg, "nationality") + "</p><p>" + str(reg, "dateOfBirth")
                    + "</p><p>" + str(reg, "mobileNo") + "</p>";
            JsonObject part = new JsonObject();
            part.addProperty("part", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
            JsonArray details = new JsonArray();
            details.add(part);
            pilgrim.add("details", details);
            for (String key : new String[]{"numbers", "tents", "arafatTents", "places", "contacts"}) {
                pilgrim.add(key, new JsonArray());
            }
            data.getAsJsonArray("pilgrims").add(pilgrim);
        }
        // Every registration, even of the same pilgrim again, gets a fresh key, and older keys
        // stay valid.
        String regKey = "RK" + nextRegKey++;
        pilgrimsByRegKey.put(regKey, pilgrim);
        JsonObject answer = ok(new JsonObject());
        answer.getAsJsonObject("bdHajjResponse").getAsJsonObject("responseStatus").addProperty("regKey", regKey);
        return answer;
    }

    /**
     * The items the client's data entries lack or hold in an older version, and in
     * unpublished_data the ids it holds (of these items' ct) that are no longer published.
     */
    private JsonObject changes(JsonObject req, JsonArray items, String listName, String itemName) {
        // Client holdings by "ct|id"; a missing or non-numeric updatedatetime counts as 0, so that
        // item is resent while the server's time is above 0.
        Map<String, Long> held = new HashMap<>();
        if (req.has("data") && req.get("data").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("data")) {
                JsonObject entry = e.getAsJsonObject();
                long time;
                try {
                    time = Long.parseLong(str(entry, "updatedatetime"));
                } catch (NumberFormatException ex) {
                    time = 0;
                }
                held.put(str(entry, "ct") + "|" + str(entry, "id"), time);
            }
        }
        JsonArray changed = new JsonArray();
        Set<String> published = new HashSet<>();
        Set<String> cts = new HashSet<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String key = str(item, "ct") + "|" + str(item, "id");
            published.add(key);
            cts.add(str(item, "ct"));
            Long time = held.get(key);
            // Sent when the client lacks it or holds an older time: client NW|5 at 100 against
            // server 120 is sent, at 100 or 130 it is not. Each served item needs a numeric
            // updatedatetime.
            if (time == null || time < item.get("updatedatetime").getAsLong()) {
                changed.add(item.deepCopy());
            }
        }
        JsonArray unpublished = new JsonArray();
        for (String key : held.keySet()) {
            String ct = key.substring(0, key.indexOf('|'));
            // Only ids of a ct found among the served items are reported, so an empty items array
            // reports none; client NW|7 when items hold NW but no id 7 puts "7" in
            // unpublished_data.
            if (cts.contains(ct) && !published.contains(key)) {
                unpublished.add(key.substring(key.indexOf('|') + 1));
            }
        }
        JsonObject answer = body(listName, list(itemName, changed));
        answer.add("unpublished_data", unpublished);
        return ok(answer);
    }

    /** Keeps the place the pilgrim marked: replaces its place of that area, or adds one. */
    private void markPlace(JsonObject pilgrim, JsonObject loc) {
        // Areas compare after URL decoding and ignoring case; if several places share one, the
        // last is updated.
        String area = decode(str(loc, "locationArea"));
        String[] latLng = str(loc, "latLong").split(",");
        JsonObject place = null;
        for (JsonElement p : pilgrim.getAsJsonArray("places")) {
            if (str(p.getAsJsonObject(), "locationArea").equalsIgnoreCase(area)) {
                place = p.getAsJsonObject();
            }
        }
        if (place == null) {
            place = new JsonObject();
            // A new area becomes a place with ct ML and type Residence, taking its id from the
            // shared counter.
            place.addProperty("id", String.valueOf(nextId++));
            place.addProperty("ct", "ML");
            place.addProperty("locationArea", area);
            place.addProperty("LocationType", "Residence");
            pilgrim.getAsJsonArray("places").add(place);
        }
        place.addProperty("LocationName", decode(str(loc, "LocationName")));
        // Stored as "lat, lng": "21.42,39.82" becomes "21.42, 39.82", and "21.42" with no comma
        // becomes "21.42, 0".
        place.addProperty("latLong", latLng[0].trim() + ", " + (latLng.length > 1 ? latLng[1].trim() : "0"));
    }

    /** Adds or changes (state ACTIVE) or removes (state INACTIVE) a number of a contact; one without your numbers goes. */
    private JsonObject contactUpdate(JsonObject pilgrim, JsonObject d) {
        String trackingNo = str(d, "contactTrackingNo");
        String number = str(d, "contactNo").trim();
        String type = str(d, "contactType");
        // The other side must be the pilgrim itself or a pilgrim in the file with a non-blank
        // tracking number, for either state.
        JsonObject other = byTrackingNo(pilgrim, trackingNo);
        if (other == null) {
            return error("Contact not found");
        }
        JsonArray contacts = pilgrim.getAsJsonArray("contacts");
        JsonObject entry = null;
        for (JsonElement c : contacts) {
            if (str(c.getAsJsonObject(), "trackingNo").equalsIgnoreCase(trackingNo)) {
                entry = c.getAsJsonObject();
            }
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Any state other than INACTIVE, ignoring case, adds or changes a number.
        if (str(d, "state").equalsIgnoreCase("INACTIVE")) {
            if (entry == null) {
                return error("Contact not found");
            }
            for (Iterator<JsonElement> it = entry.getAsJsonArray("contact").iterator(); it.hasNext(); ) {
                // Removes every number equal to contactNo, whoever added it; a number not found
                // changes nothing but the check below.
                if (str(it.next().getAsJsonObject(), "number").equals(number)) {
                    it.remove();
                }
            }
            // The YOU test searches the entry's JSON text; the answer still shows the entry's
            // remaining numbers even when the entry was dropped.
            if (!entry.toString().contains("\"addedBy\":\"YOU\"")) {
                contacts.remove(entry); // no number of yours left: the contact leaves your list
            }
            return ok(new JsonObject(), contact(other, entry));
        }
        if (number.isEmpty()) {
            return error("Contact number required");
        }
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("trackingNo", str(other, "trackingNo"));
            // Relation is taken only when the entry is created; later updates keep the first
            // relation.
            entry.addProperty("relation", str(d, "relation"));
            entry.add("contact", new JsonArray());
            contacts.add(entry);
        }
        JsonObject same = null, mine = null;
        for (JsonElement n : entry.getAsJsonArray("contact")) {
            JsonObject o = n.getAsJsonObject();
            if (str(o, "number").equals(number)) {
                same = o;
            } else if (str(o, "type").equalsIgnoreCase(type) && str(o, "addedBy").equalsIgnoreCase("YOU")) {
                mine = o;
            }
        }
        // A number already listed, of any type or adder, changes nothing; otherwise your number of
        // this type is overwritten, keeping its id, or a new one is added. With your MOBILE 111,
        // sending MOBILE 222 makes it 222.
        if (same == null) {
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("id", String.valueOf(nextId++));
                mine.addProperty("type", type);
                mine.addProperty("addedBy", "YOU");
                entry.getAsJsonArray("contact").add(mine);
            }
            mine.addProperty("number", number);
            mine.addProperty("updateTime", now);
        }
        return ok(new JsonObject(), contact(other, entry));
    }

    /** The pilgrim itself for its own tracking number, else the pilgrim with that tracking number. */
    private JsonObject byTrackingNo(JsonObject self, String trackingNo) {
        // Checked first so a registered pilgrim with a blank tracking number still finds itself;
        // in the file loop a blank number matches nobody.
        if (trackingNo.equalsIgnoreCase(str(self, "trackingNo"))) {
            return self;
        }
        for (JsonElement p : data.getAsJsonArray("pilgrims")) {
            if (!trackingNo.isEmpty() && trackingNo.equalsIgnoreCase(str(p.getAsJsonObject(), "trackingNo"))) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** A contact as the app reads it: the pilgrim's names and photo with the entry's numbers. */
    private static JsonObject contact(JsonObject pilgrim, JsonObject entry) {
        JsonObject c = new JsonObject();
        c.addProperty("trackingNo", str(pilgrim, "trackingNo"));
        c.addProperty("nameBn", str(pilgrim, "nameBn"));
        c.addProperty("nameEn", str(pilgrim, "pilgrimName"));
        c.addProperty("pid", str(pilgrim, "pilgrimId"));
        c.addProperty("photoUrl", str(pilgrim, "photo"));
        c.addProperty("publicUrl", str(pilgrim, "publicUrl"));
        c.addProperty("relation", str(entry, "relation"));
        c.add("contact", entry.getAsJsonArray("contact").deepCopy());
        return c;
    }

    private static JsonObject list(String name, JsonArray items) {
        return body(name, items.deepCopy());
    }

    private static JsonObject body(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    /** Success: responseCode "07", and when given, responseStatus.data. */
    private static JsonObject ok(JsonObject answer, JsonElement... statusData) {
        JsonObject status = new JsonObject();
        status.addProperty("responseCode", "07");
        status.addProperty("responseMessage", "Success");
        if (statusData.length > 0) {
            status.add("data", statusData[0]);
        }
        answer.add("responseStatus", status);
        return body("bdHajjResponse", answer);
    }

    private static JsonObject error(String desc) {
        JsonObject status = new JsonObject();
        // Failure carries code 01 and errorDesc, with no responseMessage and no body besides the
        // status.
        status.addProperty("responseCode", "01");
        status.addProperty("errorDesc", desc);
        return body("bdHajjResponse", body("responseStatus", status));
    }

    private static String str(JsonObject o, String key) {
        // An absent key, a JSON null or a null object all read as the empty string.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Values the app URL-encodes inside the JSON (names, places). */
    private static String decode(String s) {
        try {
            // URLDecoder turns "+" and "%20" into spaces; input it cannot decode, such as a bad %
            // escape, is returned as it came.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
