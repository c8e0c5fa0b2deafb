package com.example.flight_control.mavlink.Messages;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The MAVLink definition's description of a message field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
    String value();
}
