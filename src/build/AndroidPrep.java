/*
 * Prepares Android resources so the app builds and tests on a plain JVM: AAR archives under
 * target/aar/main and target/aar/test are unpacked, their classes go into the matching classes
 * directory and their resources into target/aar-res. One aapt run over the app and library
 * resource folders then produces Java R sources, an R.txt symbol list and a resources.ap_ package.
 * Each library's own R.txt is turned into a slim R class that carries the ids the app run
 * assigned, and a properties file tells tests where the manifest and package are. main runs these
 * steps in a fixed order because writeLibraryR needs the R.txt that the aapt run writes. A stamp
 * file makes the whole run a no-op while no input is newer than it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin) with the JDK's single-file launcher.
 * Unpacks the AAR dependencies, runs Debian's aapt on the app's and the AARs' resources, writes the R classes
 * and Robolectric's test_config.properties. Arguments: target dir, app package, framework-res.apk.
 */
public class AndroidPrep {
    /**
     * Each name listed here has its bare self-closing android:NAME attr declaration rewritten by
     * patchValues into a local android_NAME attr with float format.
     */
    static final String[] NEW_FRAMEWORK_ATTRS = {"lStar"};

    public static void main(String[] args) throws Exception {
        // Arguments are positional and unchecked; with fewer than three, an
        // ArrayIndexOutOfBoundsException ends the build.
        Path target = Paths.get(args[0]).toAbsolutePath();
        String pkg = args[1];
        String frameworkRes = args[2];
        // Source paths resolve against the working directory, so the launcher has to run from the
        // project root that holds src/main.
        Path base = Paths.get("").toAbsolutePath();
        Path android = target.resolve("android");
        Path stamp = android.resolve("stamp");
        // The script itself and pom.xml are inputs too, so editing either one forces a full rerun.
        List<Path> inputs = new ArrayList<>(List.of(base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"), base.resolve("pom.xml"),
                base.resolve("src/build/AndroidPrep.java"), target.resolve("aar")));
        // newest walks every file and directory under the inputs, and the run is skipped only when
        // that time is strictly older than the stamp; missing inputs contribute nothing, so with
        // none present newest is 0 and any stamp counts as fresh.
        if (Files.exists(stamp) && newest(inputs) < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("[android-prep] up to date");
            return;
        }
        Files.createDirectories(android);
        Path aarRes = target.resolve("aar-res");
        // Keyed by AAR file name without the extension, so the -S order below is alphabetical; a
        // test AAR named like a main one unpacks over the same aar-res folder and replaces the
        // entry.
        Map<String, Path> libraries = new TreeMap<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            // Classes from main AARs go to target/classes and classes from test AARs go to
            // target/test-classes.
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            try (Stream<Path> aars = Files.list(dir)) {
                for (Path aar : aars.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                    // For example, lib-1.0.aar unpacks to aar-res/lib-1.0.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path out = aarRes.resolve(name);
                    unpackAar(aar, classes, out);
                    // Only libraries that ship a res folder need their values files patched.
                    if (Files.isDirectory(out.resolve("res"))) patchValues(out.resolve("res"));
                    libraries.put(name, out);
                }
            }
        }
        Path manifest = android.resolve("AndroidManifest.xml");
        String manifestText = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // The copy under target/android gets the app package inserted after the first "<manifest"
        // only when the source text has no package= anywhere; the source manifest is never
        // written.
        if (!manifestText.contains("package=")) {
            manifestText = manifestText.replaceFirst("<manifest", "<manifest package=\"" + pkg + "\"");
        }
        Files.writeString(manifest, manifestText);
        Path gen = target.resolve("generated-sources/aapt");
        // Cleared on every run so R files of AARs that were removed do not linger in generated
        // sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's res comes first and then each library's res in name order;
        // --output-text-symbols makes aapt write R.txt into target/android, which readSymbols
        // reads after the loop.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", android.resolve("resources.ap_").toString(), "--custom-package", pkg,
                "--output-text-symbols", android.toString(), "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        for (Path lib : libraries.values()) {
            if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        }
        // Each failure that names the manifest and an unknown framework attribute present in the
        // copy strips that attribute and reruns aapt; any other failure prints the output and
        // stops the build.
        Pattern unknownAttr = Pattern.compile("No resource identifier found for attribute '(\\w+)' in package 'android'");
        while (true) {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // stderr is merged into stdout and read fully before waitFor, so a child that fills
            // the pipe cannot stall the wait.
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) break;
            Matcher m = unknownAttr.matcher(output);
            String text = Files.readString(manifest);
            // Only the first matching message is handled per pass, so a manifest with three
            // unknown attributes takes up to four aapt runs.
            if (output.contains("AndroidManifest.xml") && m.find() && text.contains("android:" + m.group(1) + "=")) {
                // Every whitespace-led android:NAME="..." or android:NAME='...' in the copy is
                // removed, so <application android:NAME="x"> becomes <application>.
                Files.writeString(manifest, text.replaceAll("\\s+android:" + m.group(1) + "=(\"[^\"]*\"|'[^']*')", ""));
                continue;
            }
            System.err.println(output);
            throw new IllegalStateException("aapt failed");
        }
        // Maps "type name" to the id aapt assigned in the app run, shared by every library R
        // below.
        Map<String, String> ids = readSymbols(android.resolve("R.txt"));
        for (Path lib : libraries.values()) {
            writeLibraryR(lib, pkg, ids, gen);
        }
        // The properties point at the patched manifest copy and resources.ap_, not the source
        // manifest.
        Path config = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(config);
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + manifest + "\n"
                        + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + pkg + "\n");
        // Written last, so a run that throws leaves the old stamp and the next build tries again.
        Files.writeString(stamp, "");
        System.out.println("[android-prep] R generated for " + pkg + " and " + libraries.size() + " AARs");
    }

    /**
     * Returns the largest modification time of any file or directory under the given roots, or 0
     * when none of them exist.
     */
    static long newest(List<Path> paths) throws IOException {
        long newest = 0;
        for (Path root : paths) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> all = Files.walk(root)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
                }
            }
        }
        return newest;
    }

    /**
     * Clears the destination first, so files left over from an older copy of the same AAR are
     * gone; entries other than jars, res/, R.txt and the manifest are skipped.
     */
    static void unpackAar(Path aar, Path classes, Path out) throws IOException {
        deleteTree(out);
        Files.createDirectories(out);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Every jar inside the AAR is flattened into the one classes directory, so a class
                // present in two jars keeps the copy that was written last.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is buffered in memory because unpackJar closes the stream it
                    // reads, and closing the outer zip stream here would end the loop.
                    unpackJar(new ByteArrayInputStream(zip.readAllBytes()), classes);
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, zip.readAllBytes());
                }
            }
        }
    }

    static void unpackJar(InputStream in, Path classes) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                // Only .class entries are copied; resources inside the jar and any
                // module-info.class are left out.
                if (e.isDirectory() || !n.endsWith(".class") || n.endsWith("module-info.class")) continue;
                Path dest = classes.resolve(n);
                Files.createDirectories(dest.getParent());
                Files.write(dest, jar.readAllBytes());
            }
        }
    }

    /** Rewrites aapt2-only syntax in the AARs' values files so that aapt v1 reads them. */
    static void patchValues(Path res) throws IOException {
        // Covers every file under a folder whose name starts with values, such as values and
        // values-v21.
        try (Stream<Path> all = Files.walk(res)) {
            for (Path p : all.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(p);
                // For example, <id name="btn"/> becomes <item type="id" name="btn"/>, and <attr
                // name="android:textSize" format="dimension"/> loses its format whichever order
                // the two attributes are in.
                String patched = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                // Only the exact self-closing form matches; an android:NAME attr with other
                // attributes or a body is left as it is.
                for (String attr : NEW_FRAMEWORK_ATTRS) {
                    patched = patched.replace("<attr name=\"android:" + attr + "\"/>",
                            "<attr name=\"android_" + attr + "\" format=\"float\"/>");
                }
                // Files are written back only when changed, which keeps their times and avoids
                // needless rewrites.
                if (!patched.equals(text)) Files.writeString(p, patched);
            }
        }
    }

    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A line like "int id title 0x7f0a0001" gives key "id title"; the limit of four keeps
            // a styleable array value such as "{ 0x7f010001, 0x7f010002 }" whole; shorter lines
            // are ignored and a repeated key keeps the last value.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        return ids;
    }

    /** A slim R for an AAR's package: only that AAR's symbols, with the ids aapt gave the app. */
    static void writeLibraryR(Path lib, String appPkg, Map<String, String> ids, Path gen) throws IOException {
        Path rTxt = lib.resolve("R.txt");
        Path manifest = lib.resolve("AndroidManifest.xml");
        // Libraries without symbols or a manifest get no R class.
        if (!Files.exists(rTxt) || !Files.exists(manifest) || Files.size(rTxt) == 0) return;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // A library whose package equals the app's is skipped because aapt already wrote that R
        // class into gen through --custom-package.
        if (!m.find() || m.group(1).equals(appPkg)) return;
        String pkg = m.group(1);
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ", 4);
            // Three fields suffice here because the value is taken from the app's ids, not from
            // this file.
            if (parts.length < 3) continue;
            String javaType = parts[0];
            String type = parts[1];
            String name = parts[2];
            String value = ids.get(type + " " + name);
            // Symbols the app run did not assign are dropped rather than given this library's own
            // values.
            if (value == null) continue;
            // Fields are static but not final; "int id title" yields "public static int title =
            // 0x7f0a0001;" inside class id, and an int[] row yields an int[] field with the braced
            // list as its initializer.
            types.computeIfAbsent(type, k -> new StringBuilder())
                    .append("        public static ").append(javaType.equals("int[]") ? "int[] " : "int ")
                    .append(name).append(" = ").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            out.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        }
        out.append("}\n");
        // A package a.b.c is written to gen/a/b/c/R.java.
        Path dest = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(dest.getParent());
        Files.writeString(dest, out.toString());
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> all = Files.walk(root)) {
            // Reverse order puts every child before its parent, so each directory is already empty
            // when it is deleted.
            for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
