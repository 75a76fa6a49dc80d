/*
 * Connection outcome passed to the widget view builders during a refresh.
 */
package com.pelnetia.catchew.widget;

public enum ConnectionState {
    Conneted,
    Error
}
