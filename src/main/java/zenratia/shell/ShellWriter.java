package zenratia.shell;

import java.io.Writer;
import java.util.function.Consumer;

/**
 *  A Writer that passes each complete line to a consumer.  Characters
 *  after the last line end are passed on flush.  With a null consumer
 *  the text is dropped.
 */
public class ShellWriter extends Writer {

    private final Consumer<String> output;
    private final StringBuilder line = new StringBuilder();

    public ShellWriter( Consumer<String> output ) {
        this.output = output;
    }

    @Override
    public void write( char[] buffer, int offset, int length ) {
        // Writer's lock guards the pending line, shared with flush.
        synchronized( lock ) {
            for( int i = offset; i < offset + length; i++ ) {
                char c = buffer[i];
                // Only '\n' ends a line; a '\r' anywhere but the end stays in the text.
                if( c == '\n' ) {
                    sendLine();
                } else {
                    line.append(c);
                }
            }
        }
    }

    @Override
    public void flush() {
        synchronized( lock ) {
            // An empty pending line is not sent, so flush never adds a blank line. Blank lines
            // come only from consecutive '\n'.
            if( line.length() > 0 ) {
                sendLine();
            }
        }
    }

    @Override
    public void close() {
        flush();
    }

    private void sendLine() {
        // A line written with "\r\n" ends in '\r'
        int end = line.length();
        if( end > 0 && line.charAt(end - 1) == '\r' ) {
            end--;
        }
        String text = line.substring(0, end);
        // Cleared before the consumer runs, so a throwing consumer does not leave the line to be
        // sent again.
        line.setLength(0);
        if( output != null ) {
            output.accept(text);
        }
    }
}
