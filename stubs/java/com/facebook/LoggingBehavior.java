// Stand-in for the Facebook SDK logging categories (com.facebook.LoggingBehavior).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
