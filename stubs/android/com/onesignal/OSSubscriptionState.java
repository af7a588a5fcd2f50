// Stand-in for the OneSignal 3.x push SDK (see OneSignal.java): this install's ids and whether
// it is subscribed to pushes.
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;
    private final String pushToken;
    boolean subscribed = true;

    OSSubscriptionState(String userId, String pushToken) {
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean getSubscribed() {
        return subscribed;
    }
}
