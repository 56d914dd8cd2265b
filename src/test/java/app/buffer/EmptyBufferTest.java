/*
 * Checks that EmptyBuffer.emptyBuffer returns a zero-capacity heap buffer, one with a backing
 * array, and a distinct object at each call rather than a shared instance.
 */
package app.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class EmptyBufferTest {

    @Test
    public void givesANewEmptyHeapBufferAtEachCall() {
        ByteBuffer buffer = EmptyBuffer.emptyBuffer();
        assertEquals(0, buffer.capacity());
        assertTrue(buffer.hasArray());
        assertNotSame(buffer, EmptyBuffer.emptyBuffer());
    }
}
