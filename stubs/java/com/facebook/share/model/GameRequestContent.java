// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model): a game request
// (title, message, data, optional recipient filter).
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters { APP_NON_USERS }

    private String title, message, data;
    private Filters filters;

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getData() { return data; }

    public Filters getFilters() { return filters; }

    public static class Builder {
        private final GameRequestContent c = new GameRequestContent();

        public Builder setTitle(String title) { c.title = title; return this; }

        public Builder setMessage(String message) { c.message = message; return this; }

        public Builder setData(String data) { c.data = data; return this; }

        public Builder setFilters(Filters filters) { c.filters = filters; return this; }

        /**
         * Returns the builder's own object, so later setters still change it; the SDK builds a
         * fresh one each time.
         */
        public GameRequestContent build() { return c; }
    }
}
