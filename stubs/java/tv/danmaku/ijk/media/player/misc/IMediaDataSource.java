// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.misc.IMediaDataSource): a random-access media source the app hands to the player.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
