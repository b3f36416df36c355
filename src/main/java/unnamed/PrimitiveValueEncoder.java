/*
 * Encodes a value into a Firebase ValueEncoderContext as either a String or a boolean, chosen by
 * kind.
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

/**
 * Primitive value encoder.
 * Handles both String and boolean encoding in a single class.
 */
public final class PrimitiveValueEncoder implements ValueEncoder {
    public final int kind; // 0 = String, otherwise boolean

    public PrimitiveValueEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, Object encoder) throws IOException {
        switch (kind) {
            case 0: {
                // A value of the wrong type for the chosen kind throws ClassCastException.
                String str = (String) value;
                ValueEncoderContext ctx = (ValueEncoderContext) encoder;
                JsonBuilderEncoder builderEncoder = JsonDataEncoderBuilder.e;
                ctx.add(str);
                return;
            }
            default: {
                // A null value on this branch throws NullPointerException when it is unboxed,
                // before anything is added to the context.
                boolean bool = ((Boolean) value).booleanValue();
                ValueEncoderContext ctx = (ValueEncoderContext) encoder;
                JsonBuilderEncoder builderEncoder = JsonDataEncoderBuilder.e;
                ctx.add(bool);
                return;
            }
        }
    }
}
