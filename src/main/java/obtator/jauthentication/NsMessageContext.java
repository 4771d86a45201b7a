package obtator.jauthentication;

import jfix.NsTextSplitter;

/**
 * One received NS message: its text, its type and version, the position of its ";type;" marker,
 * and a tokenizer standing at the first field after the type.
 */
public class NsMessageContext {

    private final String text;

    private final String marker;

    private final int markerIndex;

    private final NsTextSplitter tokenizer;

    private final NsMessageType type;

    private final String version;

    NsMessageContext(AuthMessageDecoder decoder, String text, String marker, int markerIndex, NsTextSplitter tokenizer,
            NsMessageType type, String version, Object source) {
        this.text = text;
        this.marker = marker;
        this.markerIndex = markerIndex;
        this.tokenizer = tokenizer;
        this.type = type;
        this.version = version;
    }

    public String getText() {
        return this.text;
    }

    public String getMarker() {
        return this.marker;
    }

    public int getMarkerIndex() {
        return this.markerIndex;
    }

    public NsTextSplitter getTokenizer() {
        return this.tokenizer;
    }

    public NsMessageType getType() {
        return this.type;
    }

    /** The first field after the type. */
    public String getArgument() {
        return this.tokenizer.nextToken();
    }

    /** Everything after the ";type;" marker. */
    public String getData() {
        return this.markerIndex < 0 ? "" : this.text.substring(this.markerIndex + this.marker.length());
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return "NsMessage[type=" + this.type + ", version=" + this.version + ", text=" + this.text + "]";
    }
}
