/*
 * Runs the launcher bootstrap classes end to end, each in a child JVM whose jeus.home is a
 * temporary folder, and checks the child's exit status and console text; one test instead drives
 * PatchInfo directly on jars it builds. The jar helper writes patch jars with an optional
 * META-INF/patch-contents.txt and class entries that have no bytes. The run helper builds the java
 * command, merges stderr into stdout and wraps exit code and text in a Result. The assertions
 * match exact lines and the order of jar names in that text, so jar file names and the extra -D
 * options decide what is expected.
 */
package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootstrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Patch contents as "# Key : value" lines. The Content value holds several items, each led by
     * '#', and the lines after "# Classes :" name one class entry each;
     * patchInfoReadsContentsAndOverlaps expects them split into separate list items.
     */
    private static final String CONTENTS_A = "# Patch lib : jlext/patch_a.jar\n# Description : fixes A\n"
            + "# Content : #fix one #fix two\n# Example : none\n# Classes :\njeus/Fixed.class\njeus/A.class\n";

    /**
     * A jar with META-INF/patch-contents.txt (when given) and empty class entries.
     */
    private static File jar(File dir, String name, String patchContents, String... classes) throws IOException {
        // Lets callers pass a lib/jlext folder that does not exist yet; the result of mkdirs is
        // ignored, so an existing folder is fine.
        dir.mkdirs();
        File jar = new File(dir, name);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Passing null leaves the contents entry out, giving a jar with no patch information;
            // the overlap test expects such a jar to be listed with "No Description".
            if (patchContents != null) {
                out.putNextEntry(new JarEntry("META-INF/patch-contents.txt"));
                out.write(patchContents.getBytes(StandardCharsets.UTF_8));
            }
            for (String entry : classes) {
                // Each class entry gets no bytes, because only entry names matter when overlaps
                // are found.
                out.putNextEntry(new JarEntry(entry));
            }
        }
        return jar;
    }

    private static Result run(File home, String mainClass, String... extra) throws Exception {
        // Uses the running JDK's java binary and this test's own class path, so the child loads
        // the same compiled classes; -Djeus.home points it at the temporary folder.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Djeus.home=" + home, "-cp", System.getProperty("java.class.path")));
        for (String argument : extra) {
            // Inserting at size - 2 puts each extra option just before "-cp" and its value. With
            // base [java, -Djeus.home=H, -cp, CP], extras X then Y go in at index 2 and then 3,
            // giving [java, -Djeus.home=H, X, Y, -cp, CP], so their order is kept.
            command.add(command.size() - 2, argument);
        }
        command.add(mainClass);
        // Two fixed program arguments that the tests look for in the child's output.
        command.add("arg1");
        command.add("arg2");
        // Merging stderr into stdout lets one read collect all the text. The stream is read to its
        // end before waitFor, so a full pipe cannot stall the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }

    private static final class Result {
        final int status;
        final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }

    @Test
    public void launcherBootstrapperStopsOnOverlapUnlessIgnored() throws Exception {
        File home = folder.getRoot();
        File jlext = new File(home, "lib/jlext");
        jar(jlext, "patch_a.jar", CONTENTS_A, "jeus/Fixed.class", "jeus/A.class");
        // patch_b.jar has no contents file but shares jeus/Fixed.class with patch_a.jar, which
        // makes the two jars overlap.
        jar(jlext, "patch_b.jar", null, "jeus/Fixed.class");

        // Without the ignore property, the child is expected to print the patch listing and the
        // overlap, then exit with a nonzero status.
        Result stopped = run(home, "jeus.server.LauncherBootstrapper");
        assertTrue(stopped.output, stopped.status != 0);
        // The expected listing puts patch_b.jar before patch_a.jar, and gives the jar without a
        // contents file "No Description".
        assertTrue(stopped.output, stopped.output.contains("=================== PATCH INFORMATION ==================="
                + System.lineSeparator() + "PATCHES : " + System.lineSeparator() + "jlext/patch_b.jar"
                + System.lineSeparator() + "   - No Description" + System.lineSeparator() + "jlext/patch_a.jar"
                + System.lineSeparator() + "   - fix one" + System.lineSeparator() + "   - fix two"));
        // "(loaded)" marks patch_b.jar, the jar listed first.
        assertTrue(stopped.output, stopped.output.contains("jeus/Fixed.class overlapped, check following files :"
                + System.lineSeparator() + "   - jlext/patch_b.jar(loaded)"));
        assertTrue(stopped.output, stopped.output.contains("jeus/Fixed.class : [jlext/patch_b.jar, jlext/patch_a.jar]"));

        // ignorepatchoverlap lets the boot go on past the overlap, printclasspath prints the class
        // path, and prepend.class.path names a jar to show under the PREPEND CLASSPATH heading.
        Result started = run(home, "jeus.server.LauncherBootstrapper", "-Djeus.boot.ignorepatchoverlap=true",
                "-Djeus.boot.printclasspath=true", "-Djeus.prepend.class.path=/prepended.jar");
        String output = started.output;
        // Checks order by index: the prepended entry, then patch_b.jar, then patch_a.jar, then
        // lib/system/jeusapi.jar. lastIndexOf picks the class-path lines for the patch jars, past
        // their earlier mentions in the patch listing. A missing jeusapi.jar gives -1 and fails
        // the check.
        assertTrue(output, output.indexOf("PREPEND CLASSPATH :") < output.indexOf("/prepended.jar")
                && output.indexOf("   file:/prepended.jar") < output.lastIndexOf("patch_b.jar")
                && output.lastIndexOf("patch_b.jar") < output.lastIndexOf("patch_a.jar")
                && output.lastIndexOf("patch_a.jar") < output.indexOf("lib/system/jeusapi.jar"));
        // the launcher ran with the arguments and stopped at its own argument check
        assertTrue(output, output.contains("Unknown arguments: arg1, arg2"));
    }

    @Test
    public void nodemanagerBootstrapperStartsTheNodeManager() throws Exception {
        // With no patch jars set up, the child is expected to exit with 0 and hand arg1 and arg2
        // on to JeusNodeManager's main.
        Result result = run(folder.getRoot(), "jeus.server.NodemanagerBootstrapper");
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("JeusNodeManager started with arguments [arg1, arg2]"));
    }

    @Test
    public void patchJarTakesThePlaceOfTheProgramsOwnClass() throws Exception {
        // The src/jeus/nodemanager folders give the source its package layout, so the class file
        // is written beside it.
        File source = new File(folder.newFolder("src", "jeus", "nodemanager"), "JeusNodeManager.java");
        Files.writeString(source.toPath(), "package jeus.nodemanager; public class JeusNodeManager {"
                + " public static void main(String[] args) { System.out.println(\"Patched JeusNodeManager\"); } }");
        // With no output directory given, the compiler writes JeusNodeManager.class next to the
        // source; 0 means it compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        // The jar in lib/jnext holds a class with the same name as the program's own
        // JeusNodeManager; the test expects its main to run in place of the program's.
        File jnext = new File(folder.getRoot(), "lib/jnext");
        jnext.mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(jnext, "patch_nm.jar")))) {
            out.putNextEntry(new JarEntry("jeus/nodemanager/JeusNodeManager.class"));
            out.write(Files.readAllBytes(new File(source.getParentFile(), "JeusNodeManager.class").toPath()));
        }

        Result result = run(folder.getRoot(), "jeus.server.NodemanagerBootstrapper");
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("Patched JeusNodeManager"));
    }

    @Test
    public void patchInfoReadsContentsAndOverlaps() throws Exception {
        File dir = folder.newFolder("patches");
        URL a = jar(dir, "a.jar", CONTENTS_A, "jeus/Fixed.class", "jeus/A.class").toURI().toURL();
        URL b = jar(dir, "b.jar", "# Description : only this", "jeus/Fixed.class").toURI().toURL();
        // c.jar has no contents file. Its entry name only starts with the contents file's name and
        // must not be read as that file.
        URL c = jar(dir, "c.jar", null, "jeus/Fixed.class", "META-INF/patch-contents.txt.class").toURI().toURL();
        File bad = new File(dir, "bad.jar");
        Files.writeString(bad.toPath(), "not a jar");
        PatchInfo patchInfo = PatchInfo.getInstance("jlext");
        // an unreadable first jar is skipped
        patchInfo.buildPatchNameAndContentsMap(List.of(bad.toURI().toURL(), a, b, c));
        // Only the three readable jars are checked for overlaps.
        patchInfo.checkPatchClassOverlap(List.of(a, b, c));

        // getPatchInfo is keyed by each jar URL's path; every value maps a key, kept with its
        // leading "# ", to a list of values.
        HashMap<String, ArrayList<String>> contents = patchInfo.getPatchInfo().get(a.getPath());
        assertEquals(List.of("jlext/patch_a.jar"), contents.get("# Patch lib"));
        assertEquals(List.of("fixes A"), contents.get("# Description"));
        assertEquals(List.of("fix one", "fix two"), contents.get("# Content"));
        assertEquals(List.of("none"), contents.get("# Example"));
        assertEquals(List.of("jeus/Fixed.class", "jeus/A.class"), contents.get("# Classes"));
        // A key that the file does not contain gives null, not an empty list.
        assertNull(contents.get("# Version"));
        // A single Description line with no trailing newline is still read.
        assertEquals(List.of("only this"), patchInfo.getPatchInfo().get(b.getPath()).get("# Description"));
        // A jar without a contents file gets no entry at all.
        assertNull(patchInfo.getPatchInfo().get(c.getPath()));

        // The overlap list follows the order of the URLs given. Only jeus/Fixed.class is in more
        // than one jar, since jeus/A.class is in a.jar alone, so the map holds a single class.
        assertEquals(List.of(a.getPath(), b.getPath(), c.getPath()), patchInfo.getOverlappedClassMap().get("jeus/Fixed.class"));
        assertEquals(1, patchInfo.getOverlappedClassMap().size());
    }
}
