/*
 * Stand-in for the phone's com.motorola.alert.AlertTypeMoto, an alert sound loaded from a
 * resource. Here it plays as a plain AlertType.
 */
package com.motorola.alert;

import javax.microedition.lcdui.AlertType;

public class AlertTypeMoto extends AlertType {
    public AlertTypeMoto(String resource) {
        super();
    }
}
