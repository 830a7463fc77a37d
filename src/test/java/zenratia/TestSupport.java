package zenratia;

import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/**
 *  Helpers shared by the tests: waiting for the running server's game loop.
 */
public class TestSupport {

    /**
     *  Waits up to ten seconds for the condition, failing the test with the
     *  description when it never holds.
     */
    public static void await( String what, BooleanSupplier condition ) {
        // Deadline from nanoTime, which is monotonic, so wall clock changes do not shift the
        // ten-second limit.
        long end = System.nanoTime() + 10_000_000_000L;
        while( !condition.getAsBoolean() ) {
            if( System.nanoTime() > end ) {
                fail("Timed out waiting for: " + what);
            }
            try {
                // A short sleep keeps polling quick without spinning the CPU.
                Thread.sleep(5);
            } catch( InterruptedException e ) {
                // await declares no checked exceptions, so the interrupt is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
