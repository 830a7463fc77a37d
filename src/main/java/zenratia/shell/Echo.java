/*
 * Shell command that prints its argument after evaluating it as a Groovy double-quoted string, so
 * that $name and ${expr} references resolve against the shell's variables. The engine is looked up
 * once per Echo, and each call builds fresh bindings and a fresh context.
 */
package zenratia.shell;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Echo extends AbstractShellCommand {

    static Logger log = LoggerFactory.getLogger(Echo.class);

    private ScriptEngine engine;

    public Echo() {
        super( "<args> - Prints the specified arguments to the console.",
               "Where <args> is any text and can include variable substituion", "using the $ref or ${ref} syntax.", "",
               "Example:", "echo Test:$System.properties['user.home']" );

        ScriptEngineManager factory = new ScriptEngineManager();
        engine = factory.getEngineByName("groovy");
        if (engine == null) {
            log.error("No groovy script engine found");
        }
    }

    @Override
    public Object execute( CommandShell shell, String args ) {

        // A bare "echo" prints an empty line.
        if (args == null) {
            shell.getOutput().accept("");
        } else {
            Bindings bindings = engine.createBindings();
            // Only this shell's own map is bound, so a child sees its parent's variables as they
            // were copied at construction, not later changes.
            bindings.putAll(shell.getVariables());
            SimpleScriptContext context = new SimpleScriptContext();
            context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
            // Anything the script prints goes to the shell's writer, not to standard output.
            context.setWriter(shell.getWriter());

            try {
                // Surround it in quotes so the variable references get substituted
                args = "\"" + args + "\"";

                Object s = engine.eval(args, context);
                shell.getOutput().accept(String.valueOf(s));
            } catch (Exception e) {
                // The error goes both to the shell and to the log, and the command returns null
                // either way.
                shell.getOutput().accept("Eval error:" + e.getMessage());
                log.error("Eval failture:" + args, e);
            }
        }

        return null;
    }
}
