package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts: the book routes on books.example over the seed
 * catalogue data/book-catalogue.json: a book by id (chapters without text), a chapter with its English,
 * Chinese and bilingual text, the mall index by category, a category's books and the title search, both
 * paged by PAGE_SIZE. Chapter fetches are counted per chapter id.
 */
public final class BookHandlers {

    public static final int PAGE_SIZE = 2;
    private static final Map<Long, Integer> CHAPTER_FETCHES = new HashMap<>();

    static void install(StandInServer s) {
        s.route("books.example", "/api/api.s", "QuerySimpleDetailBookHandler", BookHandlers::book);
        s.route("books.example", "/api/api.s", "QueryDetailBookChapterHandler", BookHandlers::chapter);
        s.route("books.example", "/api/api.s", "QueryBookIndexHandler", BookHandlers::mall);
        s.route("books.example", "/api/api.s", "QueryBookByCategoryHandler", BookHandlers::category);
        s.route("books.example", "/api/api.s", "QueryBookHandler", BookHandlers::search);
        StandInServer.onReset(CHAPTER_FETCHES::clear);
    }

    /** How often chapter {@code id} was fetched since the last reset. */
    public static synchronized int chapterFetches(long id) {
        return CHAPTER_FETCHES.getOrDefault(id, 0);
    }

    private static JsonArray books() {
        return StandInServer.seed("book-catalogue.json").getAsJsonObject().getAsJsonArray("books");
    }

    /** A book as lists show it: chapters keep only id, name and size. */
    private static JsonObject summary(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("categories");
        JsonArray chapters = new JsonArray();
        for (JsonElement c : b.getAsJsonArray("chapters")) {
            JsonObject ch = new JsonObject();
            for (String k : new String[]{"chapter", "name", "size"}) {
                ch.add(k, c.getAsJsonObject().get(k));
            }
            chapters.add(ch);
        }
        o.add("chapters", chapters);
        o.addProperty("chapterNum", chapters.size());
        return o;
    }

    private static Response datas(Object datas) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", datas);
        return Response.json(out);
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray out = new JsonArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static Response book(Request r) {
        for (JsonElement e : books()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.q("id"))) {
                return datas(summary(e.getAsJsonObject()));
            }
        }
        return Response.json("{}");
    }

    static synchronized Response chapter(Request r) {
        long id = Long.parseLong(r.q("id"));
        CHAPTER_FETCHES.merge(id, 1, Integer::sum);
        for (JsonElement b : books()) {
            for (JsonElement c : b.getAsJsonObject().getAsJsonArray("chapters")) {
                if (c.getAsJsonObject().get("chapter").getAsLong() == id) {
                    return datas(c);
                }
            }
        }
        return Response.json("{}");
    }

    /** One row per category with all its books. */
    static Response mall(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement cat : StandInServer.seed("book-catalogue.json").getAsJsonObject().getAsJsonArray("categories")) {
            JsonObject row = cat.getAsJsonObject().deepCopy();
            row.add("bookIds", inCategory(row.get("type").getAsString()));
            rows.add(row);
        }
        return datas(rows);
    }

    private static JsonArray inCategory(String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : books()) {
            if (e.getAsJsonObject().getAsJsonArray("categories").contains(new JsonPrimitive(type))) {
                out.add(summary(e.getAsJsonObject()));
            }
        }
        return out;
    }

    static Response category(Request r) {
        return datas(page(inCategory(String.valueOf(r.q("k"))), Integer.parseInt(r.q("page"))));
    }

    /** Books whose title holds the keyword k (any case), paged by page. */
    static Response search(Request r) {
        String k = String.valueOf(r.param("k")).trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : books()) {
            if (e.getAsJsonObject().get("title").getAsString().toLowerCase().contains(k)) {
                found.add(summary(e.getAsJsonObject()));
            }
        }
        return datas(page(found, r.intParam("page", 0)));
    }
}
