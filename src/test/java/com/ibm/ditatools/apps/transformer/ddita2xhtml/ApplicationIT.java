/*
 * Integration tests that start the packaged jar in a separate JVM, with a fresh temporary folder
 * as the working directory, and check what it prints and the ZIP it writes. The helpers build on
 * each other: zip() makes ZIP bytes in memory, topics() writes them as in.zip, app() runs the jar
 * through run(), and entry() reads a page back from the output ZIP. One test drives ConvertZIPFile
 * in-process, and one calls the BuildInfo main class. The jar must already be built into target
 * before these tests run.
 */
package com.ibm.ditatools.apps.transformer.ddita2xhtml;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the packaged jar as a user does, each run in its own JVM.
 */
public class ApplicationIT {

    /**
     * Made absolute because each process runs in the temporary folder, where a relative target
     * path would not resolve.
     */
    static final String JAR = new File("target/idwb_dditazipconverter_4.5.2.jar").getAbsolutePath();
    /**
     * Topic A has no DOCTYPE, and its xref names b.DITA with an upper-case extension; the first
     * test expects that link to become href="b.html".
     */
    static final String A = "<topic id=\"a\"><title>Topic A</title><body><p>First</p>"
            + "<ul><li>one</li></ul><p>See <xref href=\"b.DITA\"/>.</p></body></topic>";
    /**
     * The DOCTYPE names concept.dtd, which is not in any test ZIP, so conversion of B must not
     * depend on fetching it.
     */
    static final String B = "<!DOCTYPE concept PUBLIC \"-//OASIS//DTD DITA Concept//EN\" \"concept.dtd\">"
            + "<concept id=\"b\"><title>Topic B</title><conbody><section><title>Usage</title>"
            + "<codeblock>int x = 1;</codeblock></section></conbody></concept>";

    /**
     * Each test gets its own empty folder, so output files from one test never satisfy another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Runs the command in dir and gives back its standard output and standard error. */
    String[] run(String... command) throws Exception {
        // Output goes to files rather than pipes and is read only after waitFor, so a chatty child
        // cannot block on a full pipe; each run replaces the previous files' contents.
        File out = new File(dir.getRoot(), "stdout.txt"), err = new File(dir.getRoot(), "stderr.txt");
        // The exit code from waitFor is ignored; the tests judge a run only by its output.
        new ProcessBuilder(command).directory(dir.getRoot())
                .redirectOutput(out).redirectError(err).start().waitFor();
        return new String[] { Files.readString(out.toPath()), Files.readString(err.toPath()) };
    }

    String[] app(String... args) throws Exception {
        // Uses the same Java installation as the test JVM, so the jar runs on the runtime the
        // build used.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-jar", JAR));
        command.addAll(Arrays.asList(args));
        return run(command.toArray(new String[0]));
    }

    /** Writes a ZIP of stored entries (name, text, ...), so each entry's size is in its header. */
    byte[] zip(String... entries) throws Exception {
        // Arguments come in name/text pairs; an odd count fails at entries[i + 1].
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes(UTF_8);
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(entries[i]);
                // A STORED entry is written uncompressed, and ZipOutputStream needs its size and
                // CRC before putNextEntry or it throws, which is why both are computed first.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        return bytes.toByteArray();
    }

    File topics() throws Exception {
        File in = new File(dir.getRoot(), "in.zip");
        // Five entries: a directory ("topics/" with empty text), two topics with different
        // extension cases, and two non-topic files. The run should report four files and output
        // only the two pages.
        Files.write(in.toPath(), zip("topics/", "", "topics/a.dita", A, "topics/b.DITA", B,
                "readme.txt", "text", "map.ditamap", "<map/>"));
        return in;
    }

    String entry(ZipFile zip, String name) throws Exception {
        // The page is read once as text and then parsed from a second stream, since the first is
        // used up; a page that is not well-formed XML fails the test with the parser's exception.
        String page = new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), UTF_8);
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(zip.getEntry(name)));
        return page;
    }

    @Test
    public void convertsEachTopicAndLinksTheStylesheet() throws Exception {
        topics();
        String out = app("-i", "in.zip", "-o", "out.zip", "--css", "styles\\kc.css", "--csspath", "web\\css")[0];
        assertTrue(out, out.contains("Reading ZIP file"));
        assertTrue(out, out.contains("Transforming topics/a.dita to topics/a.html ("));
        assertTrue(out, out.contains("Transforming topics/b.DITA to topics/b.html ("));
        assertTrue(out, out.contains("Average transform throughput"));
        assertTrue(out, out.contains("Processed 4 files in"));
        assertFalse(out, out.contains("%%"));
        try (ZipFile zip = new ZipFile(new File(dir.getRoot(), "out.zip"))) {
            List<String> names = new ArrayList<>();
            zip.stream().forEach(e -> names.add(e.getName()));
            // A list comparison, so order counts and no entry may come from the directory,
            // readme.txt or map.ditamap.
            assertEquals(Arrays.asList("topics/a.html", "topics/b.html"), names);
            String a = entry(zip, "topics/a.html"), b = entry(zip, "topics/b.html");
            assertTrue(a, a.contains("<title>Topic A</title>") && a.contains("<h1>Topic A</h1>"));
            assertTrue(a, a.contains("<li>one</li>") && a.contains("href=\"b.html\""));
            assertTrue(b, b.contains("<h2>Usage</h2>") && b.contains("<pre>int x = 1;</pre>"));
            assertTrue(a + b, a.contains("href=\"web/css/kc.css\"") && b.contains("href=\"web/css/kc.css\""));
        }
    }

    @Test
    public void linksNoStylesheetWithoutCss() throws Exception {
        topics();
        // A CSS path alone must not produce a link element.
        app("-i", "in.zip", "-o", "out.zip", "--csspath", "web");
        try (ZipFile zip = new ZipFile(new File(dir.getRoot(), "out.zip"))) {
            assertFalse(entry(zip, "topics/a.html").contains("<link"));
        }
    }

    @Test
    public void printsHelpForHelpNoArgumentsOrUnknownArguments() throws Exception {
        // No arguments and an unknown bare word both fall back to the help text, like -h and
        // --help.
        for (String[] args : new String[][] { { "-h" }, { "--help" }, {}, { "unknown" } }) {
            String out = app(args)[0];
            assertTrue(out, out.contains("Display this help information") && out.contains("Deployable DITA Zip input file"));
        }
    }

    @Test
    public void printsTheVersion() throws Exception {
        String out = app("--version")[0];
        assertTrue(out, out.contains("Version 4.5.2-DEV20140324-1022"));
    }

    @Test
    public void reportsMistakes() throws Exception {
        topics();
        String err = app("-i", "in.zip")[1];
        assertTrue(err, err.contains("IDW9000F: Target file not specified"));
        err = app("-i", "missing.zip", "-o", "out.zip")[1];
        assertTrue(err, err.contains("IDW0206F"));
        // A missing input must leave no partial output ZIP behind.
        assertFalse(new File(dir.getRoot(), "out.zip").exists());
        err = app("-i")[1];
        assertTrue(err, err.contains("IDW9002F") && err.contains("IDW9000F: Missing argument for option: i"));
        err = app("-h", "--version")[1];
        // Help and version together are a conflict, reported with IDW9000F.
        assertTrue(err, err.contains("IDW9002F") && err.contains("IDW9000F: The option 'version'"));
        // A topic that fails to parse ends the run with its exception's stack trace.
        Files.write(new File(dir.getRoot(), "bad.zip").toPath(), zip("bad.dita", "<topic><p></topic>"));
        err = app("-i", "bad.zip", "-o", "out.zip")[1];
        // RC=255 plus a stack frame from DDITA2XHTML.transform shows the parse failure escaped as
        // an exception.
        assertTrue(err, err.contains("(RC=255)") && err.contains("\tat com.ibm.ditatools.apps.transformer.transform.DDITA2XHTML.transform"));
    }

    @Test
    public void buildInfoPrintsTheBuildId() throws Exception {
        // -cp instead of -jar, so a class other than the jar's main class can be started.
        String out = run(System.getProperty("java.home") + "/bin/java", "-cp", JAR,
                "com.ibm.ditatools.apps.transformer.BuildInfo")[0];
        assertEquals("Java Build DEV20140324-1022", out.trim());
    }

    @Test
    public void convertsAZipStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The constructor performs the whole conversion; the counts are read right after it. Three
        // files are counted (a, b and readme.txt) but only two are transformed.
        ConvertZIPFile converter = new ConvertZIPFile(new ByteArrayInputStream(zip("topics/", "",
                "topics/a.dita", A, "topics/b.DITA", B, "readme.txt", "text")), out, "kc.css", null);
        assertEquals(3, converter.getFileCount());
        assertEquals(2, converter.getTransformCount());
        // The texts are ASCII, so their char lengths equal their UTF-8 byte counts.
        assertEquals(A.length() + B.length(), converter.getBytesTransformed());
        assertTrue(converter.getTransformDuration() >= 0);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("topics/a.html", zip.getNextEntry().getName());
        // With csspath null, the link is the CSS name alone.
        assertTrue(new String(zip.readAllBytes(), UTF_8).contains("href=\"kc.css\""));
        // A damaged entry reaches the caller as an exception.
        byte[] damaged = zip("topics/a.dita", A, "readme.txt", "readme text");
        // ISO-8859-1 maps each byte to one char, so the index equals the byte offset of the
        // stored, uncompressed text; changing its first byte breaks the entry's CRC.
        damaged[new String(damaged, ISO_8859_1).indexOf("readme text")] = 'R';
        try {
            new ConvertZIPFile(new ByteArrayInputStream(damaged), new ByteArrayOutputStream(), null, null);
            fail("no exception for a damaged entry");
        } catch (ZipException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CRC"));
        }
    }

    @Test
    public void writesErrorsToStandardErrorWithOrWithoutATerminal() throws Exception {
        // With both streams redirected to files there is no console; the banner goes to stdout and
        // the error only to stderr.
        String[] redirected = app("-i", "missing.zip", "-o", "out.zip");
        assertTrue(redirected[0], redirected[0].contains("IDWB ZIP Conversion Tool for KC 4.5.2"));
        assertTrue(redirected[1], redirected[1].contains("IDW0206F") && !redirected[0].contains("IDW0206F"));
        // script gives the program a terminal, so System.console() is there; only stderr is redirected.
        String terminal = run("script", "-qec", "'" + System.getProperty("java.home") + "/bin/java' -jar '" + JAR
                + "' -i missing.zip -o out.zip 2>terminal-err.txt", "/dev/null")[0];
        // script runs in the temporary folder, so the shell's redirect creates terminal-err.txt
        // there.
        String err = Files.readString(new File(dir.getRoot(), "terminal-err.txt").toPath());
        // Under a terminal the error still goes to stderr, not to the terminal output captured as
        // stdout.
        assertTrue(terminal, terminal.contains("IDWB ZIP Conversion Tool for KC 4.5.2") && !terminal.contains("IDW0206F"));
        assertTrue(err, err.contains("IDW0206F"));
    }
}
