package com.torrilin.videonews.data;

/**
 * Result of one feedback.php action: status 0 on success, and the server's value (the action's count
 * on the video).
 */
public class ActionResponseData {
    private int status;
    private int value;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
