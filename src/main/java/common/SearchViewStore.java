/*
 * Keeps all views of a scope in one text property of the user's remote preference store, one line
 * per view, under a key built from the module and the scope. Every change loads the full list,
 * edits it in memory and writes the full text back, so save and remove keep the other views.
 * encode and decode are the two halves of the line format and must change together.
 */
package common;

import com.uvc.UserContext;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.PreferenceProperties;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the saved search views of a module in the user's preference store
 * and gives them back.
 */
public class SearchViewStore {
    private final UserContext context;
    private final int module;

    public SearchViewStore(UserContext context, int module) {
        this.context = context;
        this.module = module;
    }

    SearchQuery[] load(SearchScope scope) {
        ArrayList<SearchQuery> views = new ArrayList<>();
        // An absent property defaults to "", which splits into one empty line and yields no views.
        // Empty lines are skipped.
        for (String line : properties().property(null, key(scope), "").split("\n"))
            if (line.length() > 0)
                views.add(decode(line, scope));
        return views.toArray(new SearchQuery[views.size()]);
    }

    /** Saves the view (a new view gets a code) in place of the stored view of the same code. */
    void save(SearchQuery view) {
        SearchQuery[] views = load(view.scope);
        // The next code is one above the highest stored code, and at least 1. Stored codes 1 and 4
        // give 5; an empty store gives 1.
        int next = 1;
        for (SearchQuery stored : views)
            next = Math.max(next, stored.code + 1);
        if (view.code == 0)
            view.code = next;
        ArrayList<SearchQuery> list = new ArrayList<>();
        boolean replaced = false;
        // A view is replaced in place, so the list keeps its order. A view with a nonzero code
        // that is not stored is appended with that code.
        for (SearchQuery stored : views)
            if (stored.code == view.code) {
                list.add(view);
                replaced = true;
            } else
                list.add(stored);
        if (!replaced)
            list.add(view);
        store(view.scope, list);
    }

    void remove(SearchScope scope, int code) {
        ArrayList<SearchQuery> list = new ArrayList<>();
        for (SearchQuery stored : load(scope))
            if (stored.code != code)
                list.add(stored);
        store(scope, list);
    }

    private void store(SearchScope scope, ArrayList<SearchQuery> views) {
        StringBuilder text = new StringBuilder();
        for (SearchQuery view : views)
            text.append(encode(view)).append('\n');
        properties().setProperty(null, key(scope), text.toString());
    }

    private PreferenceProperties properties() {
        return context.getUserProperties(StoreType.REMOTESTORE);
    }

    private String key(SearchScope scope) {
        // With module 0 and scope CONTACT the key is "SearchViews.0.CONTACT".
        return "SearchViews." + module + '.' + scope;
    }

    // code \t name \t matchAny \t owner \t type, then per criterion: \t field,mode,kind,value
    private static String encode(SearchQuery view) {
        StringBuilder text = new StringBuilder();
        // Example: code 2, name "My view", matchAny false, owner 0, type 1 and one criterion on
        // field 5, mode 0, text "ab c" give 2\tMy+view\tfalse\t0\t1\t5,0,s,ab+c.
        text.append(view.code).append('\t').append(escape(view.name)).append('\t').append(view.matchAny)
                .append('\t').append(view.ownerCode).append('\t').append(view.viewType);
        for (Object item : view.criteria) {
            SearchCriterion criterion = (SearchCriterion) item;
            Object value = criterion.getValue();
            text.append('\t').append(criterion.fieldId).append(',').append(criterion.matchMode).append(',');
            if (value instanceof Integer)
                text.append("i,").append(value);
            else if (value instanceof Date)
                text.append("d,").append(((Date) value).getTime());
            else if (value != null)
                text.append("s,").append(escape(value.toString()));
            else
                text.append("n,");
        }
        return text.toString();
    }

    private static SearchQuery decode(String line, SearchScope scope) {
        String[] parts = line.split("\t");
        // The scope is not part of the line; it comes from the key that was read.
        SearchQuery view = new SearchQuery(Integer.parseInt(parts[0]), unescape(parts[1]), scope, null,
                Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Boolean.parseBoolean(parts[2]));
        for (int i = 5; i < parts.length; i++) {
            // The limit of 4 keeps any later commas inside the value and keeps an empty fourth
            // part for "n,".
            String[] fields = parts[i].split(",", 4);
            SearchCriterion criterion = new SearchCriterion(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
            if (fields[2].equals("i"))
                criterion.setValue(Integer.parseInt(fields[3]));
            else if (fields[2].equals("d"))
                criterion.setObject(new Date(Long.parseLong(fields[3])));
            else if (fields[2].equals("s"))
                criterion.setText(unescape(fields[3]));
            // Kind "n", or any unknown kind, leaves the criterion without a value.
            view.criteria.add(criterion);
        }
        return view;
    }

    private static String escape(String text) {
        // URL encoding turns tab, newline, comma and '%' into escapes, so a name or a text value
        // cannot break the line format. A null name is written as "".
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    private static String unescape(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
