/*
 * Holds named commands and variables, runs command lines and routes text output, with an optional
 * parent shell. Command, variable and output lookups fall back to the parent when this shell has
 * none of its own, but the parent's variables are copied only once, at construction. execute
 * splits a line at its first space, finds the command and runs it with this shell's
 * ActionEnvironment pushed as current for the length of the call.
 */
package zenratia.shell;

import com.simsilica.action.ActionEnvironment;

import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A command shell that can be nested or attached to a variety of input/output
 *  mechanisms such as local, console, or network.
 */
public class CommandShell {

    static Logger log = LoggerFactory.getLogger(CommandShell.class);

    private CommandShell parent;
    /**
     * A TreeMap keeps command names sorted, so getCommands, and the Help listing built from it,
     * come out in alphabetical order.
     */
    private Map<String, ShellCommand> commands = new TreeMap<String, ShellCommand>();
    private Map<String, Object> variables;

    private ActionEnvironment<?,?> actionEnv;

    /**
     * Null in a child shell means the parent's output and writer are used.
     */
    private Consumer<String> output;
    private Writer writer;

    public CommandShell() {
        this(null, null, null);
    }

    public CommandShell( ActionEnvironment<?, ?> actionEnv ) {
        this(null, actionEnv, null);
    }

    public CommandShell( ActionEnvironment<?, ?> actionEnv, Consumer<String> output ) {
        this(null, actionEnv, output);
    }

    public CommandShell( CommandShell parent, ActionEnvironment<?, ?> actionEnv,
                         Consumer<String> output ) {
        this.actionEnv = actionEnv;
        this.parent = parent;
        // With no action environment the shell starts with an empty HashMap of its own.
        this.variables = actionEnv != null ? actionEnv.getVariables() : new HashMap<String, Object>();
        // parent must already be assigned here, or a child with no output would get a
        // DefaultOutput instead of falling back to its parent.
        setOutput(output);

        if (parent != null) {
            // Initially copy the variables... but later updates won't propogate
            variables.putAll(parent.getVariables());
        }
    }

    public Object put( String key, Object value ) {
        return variables.put(key, value);
    }

    /**
     * A key whose local value is null also falls through to the parent chain.
     */
    public Object get( String key ) {
        Object result = variables.get(key);
        if (result == null && parent != null) {
            result = parent.get(key);
        }
        return result;
    }

    /**
     * The cast is unchecked, so a stored value of the wrong type fails with ClassCastException
     * where the caller uses the result, not here.
     */
    public <T> T get( String key, T defaultValue ){
        T result = (T)get(key);
        return result == null ? defaultValue : result;
    }

    /**
     * Replaces the map outright; nothing from the parent is copied into it.
     */
    public void setVariables( Map<String, Object> variables ) {
        this.variables = variables;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    /**
     * Merges a snapshot of the parent's commands with this shell's own, and a local command wins
     * over a parent command with the same name.
     */
    public Map<String, ShellCommand> getCommands() {
        if (parent != null) {
            Map<String, ShellCommand> results = new TreeMap<String, ShellCommand>(parent.getCommands());
            results.putAll(commands);
            return Collections.unmodifiableMap(results);
        } else {
            return Collections.unmodifiableMap(commands);
        }
    }

    /**
     * Only this shell's own commands are checked, so a child may shadow a parent's command of the
     * same name.
     */
    public void addCommand( String name, ShellCommand command ) {
        if (commands.containsKey(name)) {
            throw new IllegalArgumentException("Command already exists for:" + name);
        }
        commands.put(name, command);
    }

    /**
     * Adds or replaces with no duplicate check; old is null when the name was new.
     */
    public void updateCommand( String name, ShellCommand command ) {
        ShellCommand old = commands.put(name, command);
        log.info("replaced:" + old + " with:" + command);
    }

    public ShellCommand getCommand( String name ) {
        ShellCommand result = commands.get(name);
        if (result == null && parent != null) {
            result = parent.getCommand(name);
        }
        return result;
    }

    /**
     * "echo hi there" runs "echo" with args "hi there"; a line with no space runs with null args,
     * and a leading space (split 0) makes the whole line the command name, which then fails the
     * lookup.
     */
    public Object execute( String commandAndArgs ) {

        int split = commandAndArgs.indexOf(' ');
        if (split > 0) {
            String cmd = commandAndArgs.substring(0, split);
            String args = commandAndArgs.substring(split + 1);
            return execute(cmd, args);
        } else {
            // No args
            return execute(commandAndArgs, null);
        }
    }

    public Object execute( String command, String args ) {

        ShellCommand cmd = getCommand(command);
        if (cmd == null) {
            throw new IllegalArgumentException("Command not found:" + command );
        }

        // The pop sits in finally so the environment is restored even when the command throws.
        ActionEnvironment.pushCurrentEnvironment(actionEnv);
        try {
            return cmd.execute(this, args);
        } finally {
            ActionEnvironment.popCurrentEnvironment(actionEnv);
        }
    }

    public void echo( String msg ) {
        getOutput().accept(msg);
    }

    public final void setOutput( Consumer<String> output ) {
        // A nested shell without its own output uses its parent's
        this.output = output == null && parent == null ? new DefaultOutput() : output;
        // When a child passes null, this.output stays null and this writer wraps null, but
        // getOutput and getWriter then use the parent's instead.
        writer = new ShellWriter(this.output);
    }

    public Consumer<String> getOutput() {
        if (output == null && parent != null) {
            return parent.getOutput();
        }
        return output;
    }

    public Writer getWriter() {
        if (output == null && parent != null) {
            return parent.getWriter();
        }
        return writer;
    }

    /**
     * Prints each line to System.out; used only for a root shell created without an output.
     */
    private static class DefaultOutput implements Consumer<String> {
        @Override
        public void accept( String line ) {
            System.out.println(line);
        }
    }
}
