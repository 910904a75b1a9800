package com.seldato.ble.model;

/**
 * One property of a characteristic, such as "read" or "notify".
 */
public class CharacteristicProperty {
    private String type;
    private boolean enabled;

    /**
     * Both values are fixed here; the class has no setters.
     */
    public CharacteristicProperty(String type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
