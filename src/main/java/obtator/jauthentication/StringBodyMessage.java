package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A binary authentication message whose body is one string. */
abstract class StringBodyMessage extends AuthMessage {

    protected String value;

    protected StringBodyMessage() {
    }

    protected StringBodyMessage(int type) {
        super(false);
        setType(type);
    }

    @Override
    public void reset() {
        super.reset();
        setType(0);
        this.value = null;
    }

    @Override
    protected void readBody(ByteArrayInputStream is) throws Exception {
        this.value = readString(is);
    }

    @Override
    protected void writeBody(ByteArrayOutputStream os) throws Exception {
        writeString(os, this.value);
    }
}
