/*
 * Gives every analyzer the same start-up sequence. run collects option definitions from the
 * CliOptions and CliOptionConfig annotations, first on the concrete class and then on each
 * superclass. It parses the arguments with commons-cli and requires at least one positional input
 * file. It then passes those files and the report option's value to runImpl. On a parse error or a
 * missing input, run prints the message, the optional CliHelp text and the usage to standard
 * output, and returns without calling runImpl. A subclass adds options simply by annotating its
 * class or its fields.
 */
package info.lorlaro.devtools.analysis.shared;

import java.lang.reflect.Field;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The start that analyzers share: builds the command line options from the annotations of the
 * analyzer's class and its superclasses, parses the arguments and hands them to runImpl.
 */
public abstract class AbstractAnalyzer {
    /**
     * The option is declared by the annotation on this field and found through reflection in
     * getOptions; the constant's value has to equal the annotation's name, because run looks the
     * value up under it.
     */
    @CliOptionConfig(name = "r", longName = "report", argsDescription = "file", numArgs = 1, description = "File the report is written to")
    private static final String OPTION_REPORT = "r";

    /**
     * Parses the arguments and calls runImpl, or prints the error and the usage when they don't
     * name a report file and at least one input file.
     */
    public void run(String[] args) throws Exception {
        final Options options = getOptions();
        final CommandLine commandLine;
        try {
            commandLine = new DefaultParser().parse(options, args);
        } catch (ParseException e) {
            printUsage(e.getMessage(), options);
            return;
        }
        if (commandLine.getArgs().length == 0) {
            printUsage("No input file given", options);
            return;
        }
        // commons-cli's getOptionValue returns null when the option was not given, so runImpl can
        // receive a null report name unless parsing already required it.
        runImpl(commandLine, commandLine.getArgs(), commandLine.getOptionValue(OPTION_REPORT));
    }

    protected abstract void runImpl(CommandLine commandLine, String[] files, String reportFileName) throws Exception;

    private Options getOptions() {
        final Options options = new Options();
        // The loop walks from the runtime class up to Object, so options declared on the subclass
        // and on this base class both end up in the same Options.
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            final CliOptions group = type.getAnnotation(CliOptions.class);
            if (group != null) {
                for (CliOptionConfig config : group.opts()) {
                    options.addOption(toOption(config));
                }
            }
            // getDeclaredFields includes private and static fields, which is why the private
            // OPTION_REPORT constant is picked up.
            for (Field field : type.getDeclaredFields()) {
                final CliOptionConfig config = field.getAnnotation(CliOptionConfig.class);
                if (config != null) {
                    options.addOption(toOption(config));
                }
            }
        }
        return options;
    }

    private static Option toOption(CliOptionConfig config) {
        final Option.Builder builder = Option.builder(config.name())
                .required(config.required())
                .desc(config.description())
                .valueSeparator(config.separator());
        // An empty string means the attribute is unset, so the option gets no long name or
        // argument name.
        if (config.longName().length() > 0) {
            builder.longOpt(config.longName());
        }
        if (config.argsDescription().length() > 0) {
            builder.argName(config.argsDescription());
        }
        // When numArgs is zero the number of arguments is left unset, so the option is a flag that
        // takes no value.
        if (config.numArgs() != 0) {
            builder.numberOfArgs(config.numArgs());
        }
        return builder.build();
    }

    private void printUsage(String error, Options options) {
        System.out.println(error);
        final CliHelp help = getClass().getAnnotation(CliHelp.class);
        if (help != null) {
            System.out.println(help.text());
        }
        new HelpFormatter().printHelp(getClass().getSimpleName() + " [options] <file>...", options);
    }
}
