/*
 * Stand-in for org.webrtc.PeerConnection of the WebRTC Android SDK: transceivers, an offer written
 * from them, one loopback host candidate, and the states a loopback peer reaches once answered.
 */
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, CLOSED }

    public enum IceConnectionState { CHECKING, CONNECTED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);
    }

    /** The stand-in contacts no ICE server (loopback only), so a server keeps nothing it is built with. */
    public static class IceServer {
        private IceServer() {}

        public static Builder builder(String url) { return new Builder(); }

        public static Builder builder(List<String> urls) { return new Builder(); }

        public static class Builder {
            private Builder() {}

            public Builder setUsername(String username) { return this; }

            public Builder setPassword(String password) { return this; }

            public IceServer createIceServer() { return new IceServer(); }
        }
    }

    /** Gathering is continual: the one host candidate is found, and gathering never completes. */
    public static class RTCConfiguration {
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_CONTINUALLY;

        public RTCConfiguration(List<IceServer> iceServers) {}
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final Executor signaling;
    private final String fingerprint;
    private final long sessionId = Math.abs(RANDOM.nextLong() >> 1);

    // State, guarded by this.
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private String dataMid;
    private int nextMid;
    private long sessionVersion = 1;
    private String iceUfrag = randomToken(4);
    private String icePwd = randomToken(24);
    private String gatheredUfrag;
    private SessionDescription remoteDescription;
    private boolean remoteCandidate;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private DatagramSocket hostSocket;
    private boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer, Executor signaling) {
        this.factory = factory;
        this.observer = observer;
        this.signaling = signaling;
        // Random bytes stand in for the sha-256 fingerprint; the library derives it from the DTLS
        // certificate it holds, and this stub has no certificate.
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        StringBuilder fp = new StringBuilder();
        for (byte b : key) fp.append(fp.length() == 0 ? "" : ":").append(String.format("%02X", b));
        this.fingerprint = fp.toString();
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        checkOpen();
        for (RtpTransceiver t : transceivers) {
            if (t.getSender().track() == track) throw new IllegalStateException("Track " + track.id + " is already added");
        }
        RtpTransceiver reused = null;
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == track.mediaType() && t.getSender().track() == null && !t.usedToSend) { reused = t; break; }
        }
        RtpTransceiver transceiver;
        if (reused != null) {
            reused.getSender().setTrack(track, false);
            reused.direction = reused.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV : RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            transceiver = reused;
        } else {
            long ssrc = (RANDOM.nextLong() & 0xffffffffL);
            transceiver = new RtpTransceiver(track.mediaType(), new RtpSender("sender-" + track.id, track, new ArrayList<>(streamIds), ssrc));
            transceivers.add(transceiver);
        }
        transceiver.usedToSend = true;
        signaling.execute(observer::onRenegotiationNeeded);
        return transceiver.getSender();
    }

    /** Stops sending the sender's track; its m-section stays, receive-only or inactive. */
    public synchronized boolean removeTrack(RtpSender sender) {
        checkOpen();
        for (RtpTransceiver t : transceivers) {
            if (t.getSender() != sender) continue;
            sender.setTrack(null, false);
            sender.stopEncoding();
            t.direction = t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
                ? RtpTransceiver.RtpTransceiverDirection.RECV_ONLY : RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            signaling.execute(observer::onRenegotiationNeeded);
            return true;
        }
        return false;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /**
     * The label and Init options are not kept, unlike the library, whose channel reports its label
     * and honours the ordering asked for.
     */
    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        checkOpen();
        DataChannel channel = new DataChannel();
        dataChannels.add(channel);
        if (connectionState == PeerConnectionState.CONNECTED && dataMid != null) channel.open();
        if (dataMid == null) signaling.execute(observer::onRenegotiationNeeded);
        return channel;
    }

    /**
     * "OfferToReceiveVideo"/"OfferToReceiveAudio" set to false take the receive direction off the
     * transceivers of that kind; "IceRestart" true makes new ICE credentials.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            SessionDescription offer;
            synchronized (this) {
                if (closed) offer = null;
                else {
                    if ("false".equals(constraints.find("OfferToReceiveVideo"))) dropReceive(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
                    if ("false".equals(constraints.find("OfferToReceiveAudio"))) dropReceive(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
                    if ("true".equals(constraints.find("IceRestart"))) {
                        iceUfrag = randomToken(4);
                        icePwd = randomToken(24);
                    }
                    offer = new SessionDescription(SessionDescription.Type.OFFER, writeOffer());
                }
            }
            if (offer == null) sdpObserver.onCreateFailure("The peer connection is closed");
            else sdpObserver.onCreateSuccess(offer);
        });
    }

    private void dropReceive(MediaStreamTrack.MediaType type) {
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() != type) continue;
            if (t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV) t.direction = RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            else if (t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) t.direction = RtpTransceiver.RtpTransceiverDirection.INACTIVE;
        }
    }

    private String writeOffer() {
        for (RtpTransceiver t : transceivers) if (t.mid == null) t.mid = String.valueOf(nextMid++);
        if (!dataChannels.isEmpty() && dataMid == null) dataMid = String.valueOf(nextMid++);
        List<String> mids = new ArrayList<>();
        for (RtpTransceiver t : transceivers) mids.add(t.mid);
        if (dataMid != null) mids.add(dataMid);
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        if (!mids.isEmpty()) line(sdp, "a=group:BUNDLE " + String.join(" ", mids));
        line(sdp, "a=msid-semantic: WMS");
        for (RtpTransceiver t : transceivers) {
            RtpSender sender = t.getSender();
            boolean video = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            List<String> payloads = new ArrayList<>();
            StringBuilder codecLines = new StringBuilder();
            if (video) {
                VideoCodecInfo[] codecs = factory.encoderFactory != null ? factory.encoderFactory.getSupportedCodecs() : new VideoCodecInfo[0];
                // Only the encoder factory's codecs are offered, numbered from 96 upwards; the
                // library's offer also adds retransmission, FEC and feedback lines, which this
                // offer never has.
                int pt = 96;
                for (VideoCodecInfo codec : codecs) {
                    payloads.add(String.valueOf(pt));
                    line(codecLines, "a=rtpmap:" + pt + " " + codec.name + "/90000");
                    if (!codec.params.isEmpty()) {
                        List<String> params = new ArrayList<>();
                        for (Map.Entry<String, String> e : codec.params.entrySet()) params.add(e.getKey() + "=" + e.getValue());
                        line(codecLines, "a=fmtp:" + pt + " " + String.join(";", params));
                    }
                    pt++;
                }
            } else {
                // Audio always offers Opus alone, where the library's offer lists several audio
                // codecs.
                payloads.add("111");
                line(codecLines, "a=rtpmap:111 opus/48000/2");
                line(codecLines, "a=fmtp:111 minptime=10;useinbandfec=1");
            }
            line(sdp, "m=" + (video ? "video" : "audio") + " 9 UDP/TLS/RTP/SAVPF " + String.join(" ", payloads));
            transportLines(sdp, t.mid);
            line(sdp, "a=" + t.direction.sdp);
            MediaStreamTrack track = sender.track();
            if (track != null && t.sends()) {
                for (String stream : sender.streamIds) line(sdp, "a=msid:" + stream + " " + track.id);
            }
            line(sdp, "a=rtcp-mux");
            sdp.append(codecLines);
            if (track != null && t.sends()) line(sdp, "a=ssrc:" + sender.ssrc + " cname:" + sessionId);
        }
        if (dataMid != null) {
            line(sdp, "m=application 9 UDP/DTLS/SCTP webrtc-datachannel");
            transportLines(sdp, dataMid);
            line(sdp, "a=sctp-port:5000");
        }
        return sdp.toString();
    }

    private void transportLines(StringBuilder sdp, String mid) {
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + iceUfrag);
        line(sdp, "a=ice-pwd:" + icePwd);
        line(sdp, "a=fingerprint:sha-256 " + fingerprint);
        line(sdp, "a=setup:actpass");
        line(sdp, "a=mid:" + mid);
    }

    private static void line(StringBuilder sdp, String text) {
        sdp.append(text).append("\r\n");
    }

    /** Takes an offer (as written by createOffer, possibly edited); then gathers the host candidate. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            String error = null;
            boolean signalingChanged = false;
            String ufrag = null;
            synchronized (this) {
                // Only an offer that starts with "v=0" is taken, so this stub never acts as the
                // answerer and checks nothing more of the text; the library also takes a local
                // answer while a remote offer is pending, and rejects text it cannot parse.
                if (closed) error = "The peer connection is closed";
                else if (sdp == null || sdp.type != SessionDescription.Type.OFFER) error = "Only an offer can be set as the local description";
                else if (!sdp.description.startsWith("v=0")) error = "The session description does not parse";
                else if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) error = "Called in the wrong state: " + signalingState;
                else {
                    signalingChanged = signalingState != SignalingState.HAVE_LOCAL_OFFER;
                    signalingState = SignalingState.HAVE_LOCAL_OFFER;
                    String offered = attribute(sdp.description, "a=ice-ufrag:");
                    if (offered != null && !offered.equals(gatheredUfrag)) ufrag = offered;
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (signalingChanged) observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
            if (ufrag != null) gather(sdp.description, ufrag);
        });
    }

    private void gather(String offer, String ufrag) {
        String firstMid = attribute(offer, "a=mid:");
        int port;
        synchronized (this) {
            if (closed) return;
            try {
                // One socket on the loopback address gives the only candidate ever gathered; the
                // library gathers host, reflexive and relay candidates on its networks and from
                // the ICE servers it is given.
                if (hostSocket == null) hostSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            } catch (java.io.IOException e) {
                return;
            }
            port = hostSocket.getLocalPort();
            gatheredUfrag = ufrag;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate(firstMid, 0,
            "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag + " network-id 1"));
    }

    /**
     * Takes the answer to the current offer. The first answer starts ICE checking (CONNECTING);
     * with a remote candidate (before or after it) the connection reaches CONNECTED, the data
     * channels open and each video sender whose m-section the answer accepts starts encoding with
     * the first codec of that m-line that the encoder factory has; a later answer renegotiates.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            String error = null;
            boolean connecting = false;
            boolean connected = false;
            synchronized (this) {
                // Only an answer is taken; the library also accepts a remote offer in the stable
                // state.
                if (closed) error = "The peer connection is closed";
                else if (sdp == null || sdp.type != SessionDescription.Type.ANSWER) error = "Only an answer can be set as the remote description";
                else if (signalingState != SignalingState.HAVE_LOCAL_OFFER) error = "Called in the wrong state: " + signalingState;
                else if (!sdp.description.startsWith("v=0") || !sdp.description.contains("\nm=")) error = "The session description does not parse";
                else {
                    remoteDescription = sdp;
                    signalingState = SignalingState.STABLE;
                    connecting = connectionState == PeerConnectionState.NEW;
                    if (connecting) connectionState = PeerConnectionState.CONNECTING;
                    connected = connectionState == PeerConnectionState.CONNECTING && remoteCandidate;
                    if (connected) connectionState = PeerConnectionState.CONNECTED;
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            observer.onSignalingChange(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (connecting) {
                observer.onIceConnectionChange(IceConnectionState.CHECKING);
                observer.onConnectionChange(PeerConnectionState.CONNECTING);
            }
            if (connected) finishConnecting();
            else synchronized (this) {
                if (!closed && connectionState == PeerConnectionState.CONNECTED) startSending(sdp.description);
            }
        });
    }

    /** ICE has a pair: on the signaling thread, tells the states and starts sending. */
    private void finishConnecting() {
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
        synchronized (this) {
            if (closed) return;
            startSending(remoteDescription.description);
            if (dataMid != null) for (DataChannel channel : dataChannels) channel.open();
        }
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private void startSending(String answer) {
        List<String> sections = new ArrayList<>();
        for (String part : answer.split("\r?\nm=")) sections.add(part);
        sections.remove(0);
        for (int i = 0; i < transceivers.size(); i++) {
            RtpTransceiver t = transceivers.get(i);
            if (t.getMediaType() != MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) continue;
            String section = null;
            for (String s : sections) if (t.mid != null && t.mid.equals(attribute(s, "a=mid:"))) section = s;
            if (section == null && i < sections.size()) section = sections.get(i);
            t.getSender().negotiated(factory.encoderFactory, t.sends() && section != null ? chooseCodec(section) : null);
        }
    }

    /** The first codec of the answer's m-line the encoder factory has; null if the peer refuses the section. */
    private VideoCodecInfo chooseCodec(String section) {
        String mline = section.split("\r?\n", 2)[0];
        String[] words = mline.split(" ");
        if (words.length < 4 || words[1].equals("0")) return null;
        if (section.contains("a=sendonly") || section.contains("a=inactive")) return null;
        if (factory.encoderFactory == null) return null;
        VideoCodecInfo[] codecs = factory.encoderFactory.getSupportedCodecs();
        for (int w = 3; w < words.length; w++) {
            String name = attribute(section, "a=rtpmap:" + words[w] + " ");
            if (name == null) continue;
            name = name.split("/")[0];
            String fmtp = attribute(section, "a=fmtp:" + words[w] + " ");
            VideoCodecInfo sameName = null;
            for (VideoCodecInfo codec : codecs) {
                if (!codec.name.equalsIgnoreCase(name)) continue;
                if (sameName == null) sameName = codec;
                String profile = codec.params.get("profile-level-id");
                if (profile != null && fmtp != null && fmtp.toLowerCase().contains("profile-level-id=" + profile.toLowerCase())) return codec;
            }
            if (sameName != null) return sameName;
        }
        return null;
    }

    /** The rest of the first line of [sdp] that starts with [prefix], or null. */
    private static String attribute(String sdp, String prefix) {
        for (String l : sdp.split("\r?\n")) if (l.startsWith(prefix)) return l.substring(prefix.length()).trim();
        return null;
    }

    /**
     * False before an answer is set, after close, or when the text is not a candidate line. The
     * first one accepted while ICE is checking connects.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null || candidate == null) return false;
        String line = candidate.sdp.startsWith("a=") ? candidate.sdp.substring(2) : candidate.sdp;
        if (!line.startsWith("candidate:") || line.split(" ").length < 8) return false;
        // A candidate line that splits into enough words is all it takes to connect: nothing is
        // sent to check it, where the library connects only after ICE checks and a DTLS handshake
        // succeed.
        remoteCandidate = true;
        if (connectionState == PeerConnectionState.CONNECTING) {
            connectionState = PeerConnectionState.CONNECTED;
            signaling.execute(this::finishConnecting);
        }
        return true;
    }

    public void getStats(RtpSender sender, RTCStatsCollectorCallback callback) {
        signaling.execute(() -> {
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            synchronized (this) {
                // Only the entries the sender's own collectStats adds go in, and a sender of
                // another connection gives an empty report; the library's report also covers the
                // codecs, transports and candidates the sender uses.
                for (RtpTransceiver t : transceivers) if (t.getSender() == sender) sender.collectStats(stats);
            }
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
            for (RtpTransceiver t : transceivers) t.getSender().stopEncoding();
            for (DataChannel channel : dataChannels) channel.close();
            if (hostSocket != null) hostSocket.close();
            signalingState = SignalingState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
        }
        // These callbacks run on the thread that called close, not on the signaling executor every
        // other callback here uses; the library reports them on its signaling thread.
        observer.onSignalingChange(SignalingState.CLOSED);
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onConnectionChange(PeerConnectionState.CLOSED);
    }

    /** Closes the connection; the stand-in holds nothing native to free. */
    public void dispose() {
        close();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("The peer connection is closed");
    }

    private static String randomToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }
}
