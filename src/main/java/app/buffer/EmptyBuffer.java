package app.buffer;

import java.nio.ByteBuffer;

public class EmptyBuffer {

  /**
   * Returns a new heap buffer with zero capacity.
   */
  public static ByteBuffer emptyBuffer() {
    // Not cached, so each caller's byte order and mark stay its own.
    return ByteBuffer.allocate(0);
  }
}
