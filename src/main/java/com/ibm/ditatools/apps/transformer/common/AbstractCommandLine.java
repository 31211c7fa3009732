/*
 * Provides a base for command-line tools built on Apache Commons CLI. A subclass registers plain
 * options and mutually exclusive functions, calls parseCommandLine, then reads results with
 * optionCheck and optionValue. A static initialiser picks a console wrapper, and the static
 * display, log and error helpers send text through it, falling back to System.out or System.err
 * when it is null. The option sets, the parsed CommandLine, the console and the return code are
 * static, so every instance in the JVM shares them. Warnings raise the return code to at least 1
 * and errors to 255, and exit reports the code and elapsed time before stopping the JVM.
 */
package com.ibm.ditatools.apps.transformer.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import com.ibm.ditatools.apps.transformer.BuildInfo;
import com.ibm.ditatools.apps.transformer.Copyright;

public abstract class AbstractCommandLine
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    /**
     * Stays null when the chosen wrapper's constructor throws; every output helper checks for that
     * and uses the standard streams instead.
     */
    protected static AbstractConsole console;
    /**
     * Set once when the class loads; exit subtracts it from the current time to report elapsed
     * milliseconds.
     */
    protected static long starttime;

    /**
     * The helpers shown only ever raise this value, and exit passes it to System.exit.
     */
    protected static int returncode = 0;
    protected static String logfile = null;

    /**
     * coreoptions ends up holding just the help and version group, while options holds the
     * subclass's options plus the functions group; an OptionGroup makes its members mutually
     * exclusive.
     */
    protected static Options      coreoptions   = new Options();
    protected static Options      options       = new Options();
    protected static OptionGroup  corefunctions = new OptionGroup();
    protected static OptionGroup  functions     = new OptionGroup();
    private          Option       helpOpt;
    private          Option       versionOpt;
    /**
     * Holds whichever parse last succeeded in parseCommandLine; displayOptionsUsed and
     * displayUnknownOptions dereference it, so they must run after a successful parse.
     */
    protected static CommandLine  cmdline       = null;

    private String appname;
    private String appfile;
    private String args[];

    /**
     * Initialize globals
     */
    static
    {
        AbstractCommandLine.starttime = System.currentTimeMillis();
        try {
            // System.console() returns null when no terminal is attached, for example under an IDE
            // or with redirected streams, so the stream-backed wrapper is used then; its writer
            // has autoflush on.
            AbstractCommandLine.console = System.console() == null ?
                    new IDEConsole(new BufferedReader(new InputStreamReader(System.in)), new PrintWriter(System.out, true)) :
                    new JavaConsole(System.console());
        }
        catch (ApplicationException e) {
        }
   }

    /**
     * Main command line processor
     *
     * @param args
     */
    public AbstractCommandLine(String[] args)
    {
        super();

        // Default core command line options
        OptionBuilder.withLongOpt("help");
        OptionBuilder.withDescription("Display this help information");
        // OptionBuilder keeps its settings in static fields until create uses and resets them, so
        // the withLongOpt and withDescription calls just above apply to this option alone.
        this.helpOpt = OptionBuilder.create("h");

        OptionBuilder.withLongOpt("version");
        OptionBuilder.withDescription("Display version and build information");
        // create() with no short name makes a long-only option, which is why optionCheck falls
        // back to getLongOpt to detect --version.
        this.versionOpt = OptionBuilder.create();

        this.appname = null;
        this.appfile = null;
        this.args = args;

        /**
         * Set up basic options
         */
        AbstractCommandLine.corefunctions.addOption(this.helpOpt);
        AbstractCommandLine.corefunctions.addOption(this.versionOpt);
    }

    /**
     * Parse the command line parameters.
     *
     *  Standard options like -h and --help, --version are dealt with automatically.
     *
     * @return     0 if no standard options processed
     *             1 if help or version information was displayed
     * @throws ApplicationException
     */
    public int parseCommandLine() throws ApplicationException
    {
        int counter = 0;
        CommandLineParser parser = new PosixParser();

        // addOptionGroup copies the group's current members into the Options, so addOption and
        // addFunction must be called before parsing.
        AbstractCommandLine.options.addOptionGroup(AbstractCommandLine.functions);
        AbstractCommandLine.coreoptions.addOptionGroup(AbstractCommandLine.corefunctions);

        try {

            // Double check for help and version options in case other options are invalid
            AbstractCommandLine.cmdline = parser.parse(AbstractCommandLine.coreoptions, this.args, true);
            if (AbstractCommandLine.cmdline.getOptions().length > 0) {
                if (optionCheck(AbstractCommandLine.cmdline, this.helpOpt)) {
                    counter++;
                    displayOptionHelp();
                }
                else if (optionCheck(AbstractCommandLine.cmdline, this.versionOpt)) {
                    counter++;
                    displayVersion();
                }
            }
            else {
                // Reached only when neither help nor version was given. Example: an empty argument
                // list gives zero parsed options, so help is printed and 1 is returned.
                AbstractCommandLine.cmdline = parser.parse(AbstractCommandLine.options, this.args, true);
                if (AbstractCommandLine.cmdline.getOptions().length == 0 ) {
                    counter++;
                    displayOptionHelp();
                }
            }
        }
        catch (ParseException e) {
            // Help is always shown on a parse error, but the exception is raised only when
            // arguments were supplied; otherwise the method returns the counter unchanged.
            displayOptionHelp();
            if (this.args.length > 0) {
                throw new ApplicationException("IDW9000F", e.getMessage(), e);
            }
        }

        return counter;
    }

    /**
     * Utility for checking command line options
     *
     * @return true or false
     *
     * @see #optionValue(CommandLine, Option, String)
     *
     */
    protected boolean optionCheck(CommandLine cmdline,
                                  Option opt)
    {
        if (cmdline != null && opt != null) {
            // Checks the short name first and then the long name; a null cmdline or option counts
            // as absent.
            if (opt.getOpt() != null && cmdline.hasOption(opt.getOpt()))
                return true;
            else if (opt.getLongOpt() != null && cmdline.hasOption(opt.getLongOpt()))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Utility for processing command line options
     *
     * @return String option value or null if not set
     *
     * @see #optionCheck(CommandLine, Option)
     *
     */
    protected String optionValue(CommandLine cmdline,
                                 Option opt,
                                 String defaultvalue)
    {
        String myvalue;

        // Returns the default when the option is absent or was given without a value, and null
        // only when cmdline or opt is null. Example: an option given with no argument and default
        // "out" yields "out"; an absent option with a null default yields null.
        if (cmdline != null && opt != null) {
            if (opt.getOpt() != null && cmdline.hasOption(opt.getOpt())) {
                myvalue = cmdline.getOptionValue(opt.getOpt());
                if (defaultvalue != null && myvalue == null)
                    myvalue = defaultvalue;
                return myvalue;
            }
            else if (opt.getLongOpt() != null && cmdline.hasOption(opt.getLongOpt())) {
                myvalue = cmdline.getOptionValue(opt.getLongOpt());
                if (defaultvalue != null && myvalue == null)
                    myvalue = defaultvalue;
                return myvalue;
            }
            return defaultvalue;
        }
        return null;
    }

    /**
     * Command line option builder
     *
     *
     * @param newoption
     *
     */
    public void addOption(Option newoption)
    {
        if (newoption == null)
            return;

        // Plain options are not in the exclusive group, so any number of them may appear together.
        AbstractCommandLine.options.addOption(newoption);
    }

    /**
     * Command line function builder
     *
     *
     * @param newfunction
     *
     */
    public void addFunction(Option newfunction)
    {
        if (newfunction == null)
            return;

        // All functions share one OptionGroup, so giving two on one command line makes the second
        // parse throw a ParseException.
        AbstractCommandLine.functions.addOption(newfunction);
    }

    /**
     * Help information for command line options
     */
    protected void displayOptionHelp()
    {
        HelpFormatter formatter = new HelpFormatter();

        PrintWriter out = new PrintWriter(System.out);
        // Prefers the console's own writer; if there is no console, or writer() throws, the
        // PrintWriter over System.out is used.
        if (AbstractCommandLine.console != null)
            try {
                out = AbstractCommandLine.console.writer();
            }
            catch (ApplicationException e) {}

        // Width 79 with left and description padding of 5; core options print first with a
        // one-space footer, then application options. The title is "Application" until
        // setApplicationName sets a file name.
        formatter.printHelp(out, 79, (this.appfile == null ? "Application" : this.appfile), null,
                AbstractCommandLine.coreoptions, 5, 5, " ", true);
        displayMessage("");

        formatter.printHelp(out,  79, (this.appfile == null ? "Application" : this.appfile), null,
                AbstractCommandLine.options, 5, 5, null, true);
        displayMessage("");
    }

    /**
     * Function to display the program version information
     *
     */
    protected void displayVersion()
    {
        displayMessage("Version " + BuildInfo.VERSION + "-" + BuildInfo.BUILDID);
    }

    /**
     * Output the options and values passed in on the command line
     *
     */
    protected void displayOptionsUsed()
    {
        Option[] options = AbstractCommandLine.cmdline.getOptions();
        if (options.length != 0)
        {
            logMessage("Command Line Parameters:");
            for (int i=0; i < options.length; i++) {
                String text = options[i].getDescription() + " ";
                // Pads the description to at least 30 characters so the option names line up.
                // Example: "Input file " is 11 characters and gets 19 more spaces.
                while (text.length() < 30)
                    text += " ";
                String opt = options[i].getOpt();
                String longopt = options[i].getLongOpt();
                String value = options[i].getValue();
                // The long name is preferred in the label; an option without a value is a flag and
                // is logged as ON.
                String log = "    Parm: " + text + "(" + (longopt == null ? "-" + opt : "--" + longopt) + ")" +
                                   (value == null ? " Value: ON" : " Value: " + value);
                logMessage(log);
            }
        }
        else
        {
            displayOptionHelp();
        }
    }

    /**
     * Identify any unknown command line options
     *
     */
    protected void displayUnknownOptions()
    {
        // getArgs holds the tokens the parser did not match; with stopAtNonOption set, the first
        // unknown token and everything after it end up here.
        String[] mystery = AbstractCommandLine.cmdline.getArgs();
        String output = "";
        if (mystery.length > 0)
        {
            for (int i=0; i < mystery.length; i++) {
                // The first entry adds no separator; each later one is preceded by a newline.
                if (output.length() == 0)
                    output = "";
                else
                    output += "\n";
                output += "Unrecognized command line parameter: " + mystery[i];
            }
        }
        // Reporting through logWarning raises the return code to at least 1.
        if (output.length() > 0)
            logWarning("IDW9001W", output);
    }

    /**
     * Exit with current return code, which may have been already set.
     *
     */
    protected void exit()
    {
        exit(AbstractCommandLine.returncode);
    }

    /**
     * Exit with specified or current return code (which ever is higher)
     *
     * @param code return code to use
     */
    protected void exit(int code)
    {
        // The code only goes up. Example: after a warning set it to 1, exit(0) still exits with 1.
        if (AbstractCommandLine.returncode < code)
            AbstractCommandLine.returncode = code;

        long elapsedtime = System.currentTimeMillis() - starttime;
        // Math.max keeps the reported time from going negative if the system clock moves back.
        String goodbye = "Exit [RC=" + AbstractCommandLine.returncode + "] " + Math.max(0L, elapsedtime) + " ms";

        displayAndLogMessage(goodbye);
        // Terminates the JVM, so no code after a call to exit runs.
        System.exit(AbstractCommandLine.returncode);
    }

    /**
     * Set the program name and file name.
     * Also display and log an initial message.
     *
     * @param appname
     * @param appfile
     */
    protected void setApplicationName(String appname,
                                      String appfile)
    {
        this.appname = appname;
        this.appfile = appfile;
        // Call this before parseCommandLine so that help output shows the file name.
        displayAndLogMessage(this.appname + " " + BuildInfo.VERSION);
        displayAndLogMessage(Copyright.IBM_COPYRIGHT_TEXT);
        displayAndLogMessage("");
    }

    /**
     * Static methods for output formatting
     */
    public static void displayMessage(String text)
    {
        info(AbstractCommandLine.console, text);
    }

    public static void displayError(String text)
    {
        error(AbstractCommandLine.console, text);
    }

    public static void displayAndLogMessage(String text)
    {
        displayMessage(text);
        logMessage(text);
    }

    public static void displayAndLogError(String text)
    {
        displayError(text);
        logMessage(text);
    }

    public static void displayException(Exception e)
            throws ApplicationException
    {
        // console.writer() may throw an ApplicationException, which propagates to the caller.
        if (AbstractCommandLine.console == null)
            e.printStackTrace();
        else
            e.printStackTrace(AbstractCommandLine.console.writer());
    }

    public static void logMessage(String text)
    {
    }

    public static void logInfo(String code,
                               String text)
    {
        displayAndLogMessage(code + ": " + text);
    }

    public static void logWarning(String code,
                                  String text)
    {
        // Raises the code to 1 but keeps a higher code from an earlier error.
        if (AbstractCommandLine.returncode < 1)
            AbstractCommandLine.returncode = 1;
        displayAndLogError(code + ": " + text);
    }

    public static void logError(String code,
                                String text)
    {
        // Errors and fatal messages both lift the code to 255, the highest value these helpers
        // set.
        if (AbstractCommandLine.returncode < 255)
            AbstractCommandLine.returncode = 255;
        displayAndLogError(code + ": " + text);
    }

    public static void logFatal(String code,
                                String text)
    {
        if (AbstractCommandLine.returncode < 255)
            AbstractCommandLine.returncode = 255;
        displayAndLogError(code + ": " + text);
    }

    public static void logException(String code,
                                    String text,
                                    Exception e)
    {
        // Sets 255 outright, then prints the fatal line and the exception's message, ignoring
        // anything thrown while doing so.
        AbstractCommandLine.returncode = 255;

        try {
            logFatal(code, text);
            displayAndLogError(e.getMessage());
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Synchronized on the class so that lines from several threads don't interleave; console
     * failures are swallowed, so output problems do not reach the caller.
     */
    public static synchronized void info(AbstractConsole console, String text)
    {
        try {
            if (console == null)
                System.out.println(text);
            else
                console.printf("%s%n", text);
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Both console wrappers shown send error() to System.err, so error text goes to the same
     * stream whether or not a console exists.
     */
    public static synchronized void error(AbstractConsole console, String text)
    {
        try {
            if (console == null)
                System.err.println(text);
            else
                console.error("%s%n", text);
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Frames the message between rows of asterisks on the info stream; a null exception skips the
     * "Runtime Exception" line.
     */
    public static synchronized void exception(AbstractConsole console, String text, Exception e)
    {
        try {
            info(console, "********************************************************");
            if (e != null)
                info(console, "Runtime Exception: " + e.getMessage());
            info(console, text);
            info(console, "********************************************************");
        }
        catch (Exception ignore) {
        }
    }
}
