/*
 * Supplies a fallback ObjectEncoder that rejects any object it is asked to encode and names the
 * object's class in the error.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public final class UnknownTypeEncoder implements ObjectEncoder {
    public final int kind;

    public UnknownTypeEncoder(int kind) {
        this.kind = kind;
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object obj2) {
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        // Both kinds throw the same EncodingException. A local or anonymous class has no canonical
        // name, so the message then ends in "null", and a null obj throws NullPointerException
        // instead.
        switch (this.kind) {
            case 0:
                UnknownTypeEncoder unknownTypeEncoder = JsonDataEncoderBuilder.e;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
