/*
 * Shell command that prints a summary of every command, or every help line of one named command.
 */
package zenratia.shell;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Help extends AbstractShellCommand {

    static Logger log = LoggerFactory.getLogger(Help.class);

    public Help() {
        super( "[command] - shows the help for all commands or a specific command.",
               "If 'command' is not specified then the summary of all commands is",
               "displayed.  Otherwise the full help for the specific command is shown.");
    }

    @Override
    public Object execute( CommandShell shell, String args ) {

        if (args == null) {
            // getCommands includes the parent shell's commands, sorted by name.
            for (Map.Entry<String, ShellCommand> e : shell.getCommands().entrySet()) {
                shell.getOutput().accept(e.getKey() + " " + e.getValue().getSummary());
            }
        } else {
            // args is used as given as the command name, with no trimming.
            ShellCommand cmd = shell.getCommand(args);
            String[] help = cmd.getHelp();
            for (int i = 0; i < help.length; i++) {
                if (i == 0) {
                    // Only the first help line is prefixed with the command name, which makes it
                    // read like a summary entry.
                    shell.getOutput().accept(args + " " + help[0]);
                } else {
                    shell.getOutput().accept(help[i]);
                }
            }
        }
        return null;
    }
}
