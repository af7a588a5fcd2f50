// Stand-in for the OneSignal 3.x push SDK, which no registry here serves. It is not the SDK:
// it keeps only the members this app calls. startInit().init() makes a player id and a push
// token for this install; the subscription flag is what setSubscription last set. No push
// message is ever sent or received.
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        Builder() {
        }

        public void init() {
            if (state == null) {
                state = new OSPermissionSubscriptionState(new OSSubscriptionState(
                        UUID.randomUUID().toString(), "push-" + UUID.randomUUID()));
            }
        }
    }

    private static OSPermissionSubscriptionState state;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Null until init() has run, as with the SDK. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return state;
    }

    /** Answers at once once init() has run; before that the handler is not called. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        if (state != null) {
            handler.idsAvailable(state.getSubscriptionStatus().getUserId(), state.getSubscriptionStatus().getPushToken());
        }
    }

    public static void setSubscription(boolean enable) {
        if (state != null) {
            state.getSubscriptionStatus().subscribed = enable;
        }
    }
}
