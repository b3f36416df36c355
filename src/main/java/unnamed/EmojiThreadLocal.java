/*
 * Gives each thread its own value, produced on that thread's first get() by calling get() on the
 * held object.
 */
package unnamed;

public final class EmojiThreadLocal extends ThreadLocal {
    public final androidx.emoji2.text.flatbuffer.a flatBuffer;

    public EmojiThreadLocal(androidx.emoji2.text.flatbuffer.a flatBuffer) {
        this.flatBuffer = flatBuffer;
    }

    @Override
    public final Object initialValue() {
        return this.flatBuffer.get();
    }
}
