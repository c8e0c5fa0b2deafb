package com.example.flight_control.mavlink.Messages;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The MAVLink definition's unit of a message field ("" when it has none).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Units {
    String value();
}
