package io.telvalor.field.webrtc

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * No-op implementace `SdpObserver`; podtřídy přepíšou jen potřebné callbacky.
 */
open class SdpObserverAdapter : SdpObserver {
    /**
     * Every callback ignores its arguments, so failures are silently dropped unless a subclass
     * overrides them.
     */
    override fun onCreateSuccess(sdp: SessionDescription) {}
    override fun onCreateFailure(error: String) {}
    override fun onSetSuccess() {}
    override fun onSetFailure(error: String) {}
}
