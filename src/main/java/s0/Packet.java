package s0;

import r3.RenderCallbackBridge;

/**
 * One Alipay cashier trace packet: session, time, span and sequence number, and the bridge that
 * hands it on.
 */
public final class Packet {
    public final String sessionId;
    public final long time;
    public final AgreementSpan span;
    public final short sequence;
    public final RenderCallbackBridge bridge;

    private Packet(String sessionId, long time, AgreementSpan span, short sequence, RenderCallbackBridge bridge) {
        this.sessionId = sessionId;
        this.time = time;
        this.span = span;
        this.sequence = sequence;
        this.bridge = bridge;
    }

    public static Packet create(String sessionId, long time, AgreementSpan span, short sequence, RenderCallbackBridge bridge) {
        return new Packet(sessionId, time, span, sequence, bridge);
    }
}
