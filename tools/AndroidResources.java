/*
 * Unpacks each AAR and copies its jar classes into the compile or test class path, patches its
 * resources, then runs aapt once over the app's and the main libraries' resources. The steps must
 * run in order: stubSources is set before any class is copied, main AARs are handled before test
 * AARs so the test pass can skip them, and aapt must finish before the app R.java is read. aapt's
 * generated R.java is then rewritten, and a subclass-only R is added for each library package.
 * Finally a properties file pointing at the manifest, the resource package and the app package is
 * written into test-classes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The part of the Android build that Maven has no plugin for: unpacks the AARs that
 * maven-dependency-plugin copied to target/aars, puts their classes on the class path,
 * runs Debian's aapt over the app's and the libraries' resources, and writes R for the app
 * and for each library package, plus Robolectric's test_config.properties.
 *
 * Usage: java tools/AndroidResources.java <project dir> <target dir> <framework-res.apk>
 */
public class AndroidResources {
    /**
     * find() is used with this, so the first package="..." in a manifest wins.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern NESTED = Pattern.compile("public static final class (\\w+) \\{");
    /**
     * Matches a trailing API qualifier; for "values-v31" group 1 is "31".
     */
    private static final Pattern NEW_API_FOLDER = Pattern.compile(".*-v(\\d+)$");
    // stubs/java: a library class with a stand-in there is left out, so the stand-in's stays
    private static Path stubSources;

    /**
     * Expects exactly three arguments in the order the usage line gives.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        stubSources = project.resolve("stubs/java");
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path unpacked = target.resolve("aars/unpacked");
        Files.createDirectories(gen);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // -J receives R.java and -F receives the packaged resources; -S folders are appended
        // below, the app's own before any library's.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Path appRes = project.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            command.add("-S");
            command.add(appRes.toString());
        }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }

        // Sorted by file name, so libraries reach aapt and overwrite each other's classes in a
        // fixed order.
        Set<String> mainAars = names(target.resolve("aars/main"));
        Set<String> libraryPackages = new LinkedHashSet<>();
        for (String aar : mainAars) {
            Path dir = unpacked.resolve(aar);
            unzip(target.resolve("aars/main").resolve(aar), dir);
            copyClasses(dir, classes);
            Path res = dir.resolve("res");
            // A res tree holding only empty folders is neither patched nor passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) {
                patchResources(res);
                command.add("-S");
                command.add(res.toString());
            }
            Path libManifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(libManifest)) {
                // The LinkedHashSet keeps one entry per package even if several AARs declare the
                // same one.
                Matcher m = PACKAGE.matcher(Files.readString(libManifest));
                if (m.find()) {
                    libraryPackages.add(m.group(1));
                }
            }
        }
        // Only test AARs absent from the main set are unpacked, and only their classes are used;
        // their resources never reach aapt.
        for (String aar : names(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar)) {
                Path dir = unpacked.resolve(aar);
                unzip(target.resolve("aars/test").resolve(aar), dir);
                copyClasses(dir, testClasses);
            }
        }

        // inheritIO sends aapt's output to the build console; a nonzero exit stops before any R
        // file is touched.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }

        String appPackage = readManifestPackage(manifest);
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR);
        // Type names are collected before the rewrite below, while the pattern's "final" still
        // matches.
        List<String> nested = new ArrayList<>();
        Matcher m = NESTED.matcher(r);
        while (m.find()) {
            nested.add(m.group(1));
        }
        // Library R classes extend the app's, so the nested classes may not be final.
        Files.writeString(appR, r.replace("public static final class ", "public static class "));
        // Without this removal, a library sharing the app's package would overwrite the app's
        // R.java with a file of empty subclasses.
        libraryPackages.remove(appPackage);
        for (String pkg : libraryPackages) {
            // For library package a.b and nested type id, this writes "public static final class
            // id extends <app>.R.id {}", so a.b.R.id.x resolves through inheritance to the app's
            // static field.
            StringBuilder out = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (String type : nested) {
                out.append("    public static final class ").append(type).append(" extends ")
                        .append(appPackage).append(".R.").append(type).append(" {}\n");
            }
            out.append("}\n");
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        }

        // Paths are absolute so the file stays valid wherever the tests run from.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    private static String readManifestPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * A missing folder gives an empty set rather than an error, and files not ending in .aar are
     * ignored.
     */
    private static Set<String> names(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new LinkedHashSet<>();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).sorted()
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        }
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Any earlier unpacking is deleted first so files dropped from a newer AAR do not linger.
     */
    private static void unzip(Path zip, Path into) throws IOException {
        if (Files.isDirectory(into)) {
            deleteTree(into);
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            unzip(in, into, false);
        }
    }

    /**
     * In classes mode, META-INF is skipped except META-INF/services, and a class is skipped when
     * stubs/java has the matching source: "com/x/Foo$Bar.class" maps to "com/x/Foo.java". Entry
     * names containing ".." are always skipped, and a later entry with the same name replaces an
     * earlier one.
     */
    private static void unzip(ZipInputStream in, Path into, boolean classesOnly) throws IOException {
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            String name = entry.getName();
            if (entry.isDirectory() || name.contains("..")
                    || (classesOnly && (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")))
                    || (classesOnly && Files.exists(stubSources.resolve(name.replaceAll("(\\$.*)?\\.class$", ".java"))))) {
                continue;
            }
            Path out = into.resolve(name);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * classes.jar is copied first, then each jar in libs, all into the same folder.
     */
    private static void copyClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) {
            jars.add(aarDir.resolve("classes.jar"));
        }
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> files = Files.list(libs)) {
                files.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (InputStream raw = Files.newInputStream(jar); ZipInputStream in = new ZipInputStream(raw)) {
                unzip(in, classes, true);
            }
        }
    }

    /** Rewrites the aapt2-era syntax that aapt 1 rejects. */
    private static void patchResources(Path res) throws IOException {
        List<Path> folders;
        try (Stream<Path> files = Files.list(res)) {
            folders = files.collect(Collectors.toList());
        }
        for (Path folder : folders) {
            Matcher m = NEW_API_FOLDER.matcher(folder.getFileName().toString());
            // For example, values-v30 and layout-v31 are deleted, while values-v29 stays.
            if (m.matches() && Integer.parseInt(m.group(1)) >= 30) {
                deleteTree(folder);
            }
        }
        List<Path> xmls;
        try (Stream<Path> files = Files.walk(res)) {
            // The list is collected before rewriting, so files are not changed while the walk is
            // still open.
            xmls = files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml, StandardCharsets.UTF_8);
            String patched = text;
            if (xml.getParent().getFileName().toString().startsWith("values")) {
                // Rewrites <id> tags as <item type="id">, drops format from redeclared android:
                // attrs, and turns a dimen ending in % into a fraction item.
                patched = patched.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            } else if (xml.getParent().getFileName().toString().startsWith("layout")) {
                // Only double-quoted references are rewritten; "@id/x" becomes "@+id/x", so aapt
                // defines the id where it is referenced.
                patched = patched.replace("\"@id/", "\"@+id/");
            }
            // Files whose text is unchanged are not rewritten.
            if (!patched.equals(text)) {
                Files.writeString(xml, patched, StandardCharsets.UTF_8);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse path order puts every child ahead of its parent folder, so each folder is
            // already empty when it is deleted.
            for (Path p : files.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
