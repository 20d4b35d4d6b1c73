/*
 * Mutable name and value pair; only the value has a getter, so the name can be set but not read
 * from outside.
 */
package app.ad.plugin;

public class ChannelInfo {
    private String name;
    private String value;

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
