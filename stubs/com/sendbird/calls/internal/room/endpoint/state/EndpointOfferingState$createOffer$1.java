// Stand-in for the calls SDK's compiled step of EndpointOfferingState.createOffer: the offer made is logged before it is sent (not rebuilt).
package com.sendbird.calls.internal.room.endpoint.state;

import com.sendbird.calls.internal.util.Logger;

public final class EndpointOfferingState$createOffer$1 {
    private EndpointOfferingState$createOffer$1() {}

    public static void onOfferCreated(EndpointOfferingState state) {
        Logger.INSTANCE.v("[EndpointOfferingState] offer created");
    }
}
