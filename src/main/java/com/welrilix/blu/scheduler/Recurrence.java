/*
 * Shows a stored recurrence option, lower-cased with the device locale, and "once" when the option
 * is null or empty.
 */
package com.welrilix.blu.scheduler;

import java.util.Locale;

/**
 * An alarm's recurrence option as the alarm row shows it.
 */
public class Recurrence {

    private final String option;

    public Recurrence(String option) {
        this.option = option;
    }

    /**
     * The option in lower case, "once" when there is none.
     */
    public String getDisplayString() {
        return option == null || option.isEmpty() ? "once" : option.toLowerCase(Locale.getDefault());
    }
}
