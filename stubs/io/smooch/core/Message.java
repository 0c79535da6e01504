// Stand-in for the Smooch chat SDK: one chat message, with its text, author and metadata.
package io.smooch.core;

import java.util.Map;

public class Message {
    private final String text;
    private final String name;
    private final Map<String, Object> metadata;

    public Message(String text, String name, Map<String, Object> metadata) {
        this.text = text;
        this.name = name;
        this.metadata = metadata;
    }

    public String getText() { return text; }
    public String getName() { return name; }
    public Map<String, Object> getMetadata() { return metadata; }
}
