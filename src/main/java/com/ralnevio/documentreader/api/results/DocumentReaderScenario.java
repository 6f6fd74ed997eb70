package com.ralnevio.documentreader.api.results;

/**
 * A processing scenario the core offers, as the caller picks it for processParams().scenario.
 */
public class DocumentReaderScenario {
    public String name;
    public String caption;
    public String description;

    public DocumentReaderScenario(String name, String caption, String description) {
        this.name = name;
        this.caption = caption;
        this.description = description;
    }
}
