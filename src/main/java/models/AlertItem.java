package models;

/**
 * One alert in an arrangeable list: its name and whether it is on.
 */
public class AlertItem {
    private final String name;
    private boolean enabled;

    public AlertItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
