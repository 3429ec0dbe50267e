/*
 * Builder that writes a ResponseState into an AdResponse message.
 */
package ads.internal;

import ads_mobile_sdk.AdResponse;
import ads_mobile_sdk.Message;
import ads_mobile_sdk.MessageBuilder;
import ads_mobile_sdk.ResponseState;

public final class SignalBuilder extends MessageBuilder {
    public SignalBuilder(Message message) {
        super(message);
    }

    public final void setSignal(ResponseState responseState) {
        // Must come before the writes below, which go straight to this.instance.
        copyOnWrite();
        AdResponse adResponse = (AdResponse) this.instance;
        adResponse.getClass();
        // Stores the enum's numeric code. The OR with 8 below turns on bit 3 only, so bits 5
        // (0b101) become 13 (0b1101).
        AdResponse.setSignalNumber(responseState.getNumber(), adResponse);
        // Marks the signal field as present.
        AdResponse.setBits(AdResponse.getBits(adResponse) | 8, adResponse);
    }
}
