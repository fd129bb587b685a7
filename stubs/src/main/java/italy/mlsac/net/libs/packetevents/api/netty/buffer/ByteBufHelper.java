// Stand-in for packetevents' ByteBufHelper (library not available here). The stand-in's event
// buffers are plain packets, which have no reader index and need no release.
package italy.mlsac.net.libs.packetevents.api.netty.buffer;

import io.netty.buffer.ByteBuf;
import io.netty.util.ReferenceCountUtil;

public final class ByteBufHelper {
    private ByteBufHelper() {}

    public static int readerIndex(Object buffer) {
        return buffer instanceof ByteBuf buf ? buf.readerIndex() : 0;
    }

    public static void readerIndex(Object buffer, int index) {
        if (buffer instanceof ByteBuf buf) buf.readerIndex(index);
    }

    public static void release(Object buffer) {
        ReferenceCountUtil.release(buffer);
    }
}
