package zenratia.shell;

/**
 *  A command that a CommandShell runs by name.
 */
public interface ShellCommand {

    /**
     *  Runs the command with the text after its name, or null when there is none.
     */
    public Object execute( CommandShell shell, String args );

    /**
     *  A one-line summary of the command.
     */
    public String getSummary();

    /**
     *  The full help, one line per element.
     */
    public String[] getHelp();
}
