// Stand-in for the Smooch chat SDK: the chat's current user, with name, e-mail and properties.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class User {
    private static final User CURRENT = new User();
    private String firstName = "", lastName = "", email = "", userId = "";
    private final Map<String, Object> properties = new HashMap<>();

    public static User getCurrentUser() {
        return CURRENT;
    }

    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setEmail(String email) { this.email = email; }
    public String getFirstName() { return firstName; }
    public String getEmail() { return email; }
    String getUserId() { return userId; }
    void setUserId(String userId) { this.userId = userId; }

    public void addProperties(Map<String, Object> values) {
        properties.putAll(values);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
