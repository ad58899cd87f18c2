// Stand-in for Google Analytics: builds hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    static class HitBuilder {
        final Map<String, String> hit = new LinkedHashMap<>();

        HitBuilder(String type) { hit.put("&t", type); }

        public Map<String, String> build() { return new LinkedHashMap<>(hit); }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() { super("event"); }

        public EventBuilder setCategory(String category) { hit.put("&ec", category); return this; }

        public EventBuilder setAction(String action) { hit.put("&ea", action); return this; }

        public EventBuilder setLabel(String label) { hit.put("&el", label); return this; }
    }
}
