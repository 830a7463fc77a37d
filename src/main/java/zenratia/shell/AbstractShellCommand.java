package zenratia.shell;

/**
 *  Base ShellCommand that keeps its help lines: the first line is the
 *  summary and all lines together are the help.
 */
public abstract class AbstractShellCommand implements ShellCommand {

    private String[] helpLines;

    protected AbstractShellCommand( String... helpLines ) {
        this.helpLines = helpLines;
    }

    @Override
    public String getSummary() {
        // Needs at least one help line, or this throws ArrayIndexOutOfBoundsException.
        return helpLines[0];
    }

    @Override
    public String[] getHelp() {
        return helpLines;
    }
}
