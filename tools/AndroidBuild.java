/*
 * The Android build step of the Maven build (run by exec-maven-plugin as `java tools/AndroidBuild.java key=value ...`).
 * Maven has no Android plugin here, so this tool: unpacks the classes of every AAR onto the class paths, copies their
 * resources with the fixes that Debian's aapt (API 29) needs, runs aapt over app + library resources into the resource
 * apk that Robolectric reads, writes one R class for the app and one per library package (same ids), writes
 * Robolectric's test_config.properties, and mirrors src/main/java minus the files listed in excluded-sources.txt.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Holds the command-line key=value pairs that every step reads its paths and settings from; a
     * later duplicate key replaces the earlier value.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * Working directory for stamps, caches and aapt output; main sets it before any other step
     * runs, and every later step resolves its files against it.
     */
    static Path out;
    /**
     * Names of the android attrs the framework apk defines, as dumped by aapt; fixRes and
     * removeUnknown compare against it, so resources loads it before fixing any file.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Macro name to value, gathered from all libraries and the app into one map so a file can
     * reference a macro defined elsewhere; a later definition of the same name replaces an earlier
     * one.
     */
    static Map<String, String> macros = new HashMap<>();
    /** styleable name -> android attrs removed from it because aapt 29 does not know them */
    static Map<String, Set<String>> removedStyleableAttrs = new TreeMap<>();

    /**
     * Runs the steps in order; writeTestConfig must come after resources, because it points
     * Robolectric at the resources.ap_ that resources creates.
     */
    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Every argument needs an '='; the key ends at the first one, so "a=b=c" stores "b=c"
            // under "a".
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        out = Paths.get(arg.get("out"));
        Files.createDirectories(out);
        mirrorSources();
        List<Path> aarsMain = readList(arg.get("aarMain"));
        // aarTest lists every AAR on the test class path; removing the main ones leaves only the
        // test-only AARs, so each AAR is unpacked into exactly one class tree. Only the main AARs
        // feed the resources.
        List<Path> aarsAll = readList(arg.get("aarTest"));
        List<Path> aarsTest = new ArrayList<>(aarsAll);
        aarsTest.removeAll(aarsMain);
        unpackClasses(aarsMain, aarsTest);
        resources(aarsMain);
        writeTestConfig();
    }

    /**
     * The file holds one path list joined with the platform path separator; an empty file gives an
     * empty list. Sorting keeps the order stable, so the stamp key in unpackClasses matches across
     * runs whenever the set of AARs is unchanged.
     */
    static List<Path> readList(String file) throws IOException {
        String s = Files.readString(Paths.get(file)).trim();
        if (s.isEmpty()) return new ArrayList<>();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).sorted().collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- sources minus the excluded ones
    static void mirrorSources() throws IOException {
        // In the excludes file, '#' starts a comment. An entry ending in '/' is a directory
        // prefix; any other entry is an exact path relative to src, written with '/'.
        Path src = Paths.get(arg.get("src")), dst = Paths.get(arg.get("srcOut"));
        Set<String> files = new HashSet<>();
        List<String> dirs = new ArrayList<>();
        Path ex = Paths.get(arg.get("excludes"));
        if (Files.exists(ex)) {
            for (String l : Files.readAllLines(ex)) {
                l = l.replaceAll("#.*", "").trim();
                if (l.isEmpty()) continue;
                if (l.endsWith("/")) dirs.add(l);
                else files.add(l);
                // A stale entry only prints a warning; the build continues.
                if (!Files.exists(src.resolve(l))) System.out.println("[android] excluded entry names no file: " + l);
            }
        }
        // The mirror is rebuilt from scratch, so files deleted from src or newly excluded do not
        // linger in srcOut.
        deleteTree(dst);
        Files.walkFileTree(src, new SimpleFileVisitor<>() {
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                // Prefix matching relies on the trailing slash: "a/b/" excludes "a/b/C.java" but
                // not "a/bc/D.java".
                if (files.contains(rel) || dirs.stream().anyMatch(rel::startsWith)) return FileVisitResult.CONTINUE;
                Path t = dst.resolve(rel);
                Files.createDirectories(t.getParent());
                // A hard link avoids copying the file; when the file system refuses the link, the
                // file is copied instead.
                try { Files.createLink(t, f); } catch (IOException e) { Files.copy(f, t); }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * A missing path is a no-op. Sorting in reverse puts every child before its parent directory,
     * so each directory is already empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    // ---------------------------------------------------------------- AAR classes onto the class paths
    static void unpackClasses(List<Path> main, List<Path> test) throws IOException {
        // The stamp stores both AAR lists. If they equal the last run's, the unpack is skipped.
        // The stamp is written only after both trees are complete, so an interrupted run repeats
        // the unpack.
        Path stamp = out.resolve("aars.stamp");
        String key = main + "\n" + test;
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        Path classes = Paths.get(arg.get("classes")), testClasses = Paths.get(arg.get("testClasses"));
        // Both class directories are emptied entirely before the unpack, so classes from AARs no
        // longer listed disappear.
        deleteTree(classes);
        deleteTree(testClasses);
        for (Path aar : main) unpackAar(aar, classes);
        for (Path aar : test) unpackAar(aar, testClasses);
        Files.writeString(stamp, key);
    }

    static void unpackAar(Path aar, Path dest) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Takes the AAR's classes.jar plus every jar under libs/, at any depth.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = z.getInputStream(e)) { unpackJar(in, dest); }
                }
            }
        }
    }

    static void unpackJar(InputStream jar, Path dest) throws IOException {
        ZipInputStream z = new ZipInputStream(jar);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Manifests, module descriptors and multi-release version folders are skipped, so only
            // base-version classes reach the class path.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.startsWith("META-INF/versions/")) continue;
            Path t = dest.resolve(n);
            Files.createDirectories(t.getParent());
            byte[] data = z.readAllBytes();
            // Service registration files from several jars are merged by appending with a newline,
            // so ServiceLoader sees the providers of all of them; any other duplicate path is
            // overwritten by the jar read last.
            if (n.startsWith("META-INF/services/") && Files.exists(t))
                Files.write(t, concat(Files.readAllBytes(t), "\n".getBytes(), data));
            else Files.write(t, data);
        }
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.writeBytes(p);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- resources, aapt, R classes
    static class Lib {
        String name, pkg;
        Path res;
        List<String[]> symbols = new ArrayList<>(); // {type, name}
    }

    /**
     * Order matters: framework attrs before any fix, macros of every tree before any expansion,
     * and all fixes before the @+id scan and aapt.
     */
    static void resources(List<Path> aars) throws Exception {
        loadFrameworkAttrs();
        Path libRes = out.resolve("lib-res");
        deleteTree(libRes);
        List<Lib> libs = new ArrayList<>();
        for (Path aar : aars) libs.add(extractLib(aar, libRes));
        // macros of all libraries first, then the fixes
        for (Lib l : libs) if (l.res != null) collectMacros(l.res);
        for (Lib l : libs) if (l.res != null) fixRes(l.res);
        Path appRes = out.resolve("app-res");
        deleteTree(appRes);
        // The app's res is copied to a scratch tree first, so the fixes never modify the project's
        // own sources.
        Path res = Paths.get(arg.get("res"));
        if (Files.exists(res)) {
            copyTree(res, appRes);
            collectMacros(appRes);
            fixRes(appRes);
        }
        // ids used with @id/ before their @+id/ (aapt 1 is order-dependent)
        Set<String> ids = new TreeSet<>();
        Pattern idp = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        List<Path> roots = new ArrayList<>();
        if (Files.exists(appRes)) roots.add(appRes);
        for (Lib l : libs) if (l.res != null) roots.add(l.res);
        // Every @+id/ name in any tree is declared in a generated ids.xml; the TreeSet removes
        // duplicates and sorts the names, so each id exists regardless of where it is first
        // referenced.
        for (Path r : roots) for (Path f : xmlFiles(r)) {
            Matcher m = idp.matcher(Files.readString(f));
            while (m.find()) ids.add(m.group(1));
        }
        Path idsRes = out.resolve("ids-res/values");
        Files.createDirectories(idsRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), sb.append("</resources>\n").toString());

        Path gen = out.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m with -J makes aapt generate R sources into aapt-gen; --output-text-symbols writes
        // R.txt into out, which is read below; -F writes the resource apk named in the test
        // config.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", arg.get("manifest"), "-I", arg.get("framework"), "-J", gen.toString(),
                "--output-text-symbols", out.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--min-sdk-version", arg.get("minSdk"), "--target-sdk-version", arg.get("targetSdk")));
        // The app's tree is passed before the libraries (in sorted AAR order), and the generated
        // ids tree is passed last; --auto-add-overlay lets the later trees add new resources.
        if (Files.exists(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Lib l : libs) if (l.res != null) { cmd.add("-S"); cmd.add(l.res.toString()); }
        cmd.add("-S");
        cmd.add(out.resolve("ids-res").toString());
        Path assets = Paths.get(arg.get("assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output reaches the console through inheritIO; a nonzero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R.txt lines read "type class name value", for example "int string app_name 0x7f0b0001".
        // The patched list is also written out as R-final.txt.
        List<String> rtxt = putBackAttrs(Files.readAllLines(out.resolve("R.txt")));
        Files.write(out.resolve("R-final.txt"), rtxt);
        writeRClasses(rtxt, libs);
    }

    static Lib extractLib(Path aar, Path libRes) throws IOException {
        Lib l = new Lib();
        // The package stays null when the AAR has no manifest or no package attribute;
        // writeRClasses then skips the library.
        l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry m = z.getEntry("AndroidManifest.xml");
            if (m != null) {
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
                if (pm.find()) l.pkg = pm.group(1);
            }
            ZipEntry r = z.getEntry("R.txt");
            if (r != null) {
                for (String line : new String(z.getInputStream(r).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    // For "int[] styleable Foo { 0x1, 0x2 }", t[1] is "styleable" and t[2] is
                    // "Foo"; lines with fewer than three tokens are ignored.
                    String[] t = line.trim().split(" ");
                    if (t.length >= 3) l.symbols.add(new String[]{t[1], t[2]});
                }
            }
            boolean any = false;
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (!n.startsWith("res/") || e.isDirectory()) continue;
                String[] parts = n.split("/");
                if (parts.length != 3 || tooNew(parts[1])) continue;
                Path t = libRes.resolve(l.name).resolve(parts[1]).resolve(parts[2]);
                Files.createDirectories(t.getParent());
                try (InputStream in = z.getInputStream(e)) { Files.copy(in, t); }
                any = true;
            }
            // res stays null when nothing was extracted; every later step skips such a library.
            if (any) l.res = libRes.resolve(l.name);
        }
        return l;
    }

    /** folders qualified for API 30 and higher: aapt 29 cannot read what they use */
    static boolean tooNew(String folder) {
        // Each dash-separated qualifier is checked: "values-night-v31" has "v31", and 31 >= 30, so
        // it is rejected; "values-v29" and "drawable-hdpi" pass.
        for (String q : folder.split("-")) if (q.matches("v\\d+") && Integer.parseInt(q.substring(1)) >= 30) return true;
        return false;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = from.relativize(f);
                // Files at the top of the tree (name count 1) are copied without the folder check.
                if (rel.getNameCount() > 1 && tooNew(rel.getName(0).toString())) continue;
                Path t = to.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(f, t);
            }
        }
    }

    static List<Path> xmlFiles(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            // Returns every file at any depth whose name ends in ".xml", whatever its folder.
            return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    /**
     * Matches only a macro whose value is plain text with no nested element; collectMacros trims
     * the value.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    static void collectMacros(Path root) throws IOException {
        for (Path f : xmlFiles(root)) {
            // Macros are read only from folders whose names start with "values", such as
            // values-night.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /**
     * An android: attribute with its leading whitespace, in any XML file; a removal takes the
     * whitespace too.
     */
    static final Pattern ANDROID_ATTR_XML = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    /**
     * A style item for an android attr, in either the self-closing or the full form, body
     * included.
     */
    static final Pattern ITEM_ANDROID = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>[\\s\\S]*?</item>)");
    /**
     * The non-greedy body ends at the first closing tag, so one styleable is handled per match.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>([\\s\\S]*?)</declare-styleable>");
    /**
     * format= is recognized only before name=; a styleable attr with its attributes in another
     * order is left as it is.
     */
    static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>[\\s\\S]*?</attr>)");

    static void fixRes(Path root) throws IOException {
        for (Path f : xmlFiles(root)) {
            // o keeps the original text, so the file is rewritten only when a fix changed
            // something.
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // macros: expand every reference, drop the definitions
            if (s.contains("@macro/")) {
                // quoteReplacement keeps '$' or '\' in a macro value literal. An unknown macro
                // throws and stops the build.
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuilder b = new StringBuilder();
                while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(resolveMacro(m.group(1))));
                m.appendTail(b);
                s = b.toString();
            }
            if (values) {
                // Once every reference is expanded, the definitions are deleted, since aapt 29
                // does not know the macro element.
                s = MACRO.matcher(s).replaceAll("");
                // Both forms of the id element, self-closing or empty, become an id item.
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose value ends in '%' becomes a typed item: <dimen
                // name="w">50%</dimen> becomes <item name="w" type="dimen">50%</item>.
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                // styleables: android attrs lose format=; attrs aapt 29 lacks are removed and put back into R later
                Matcher m = STYLEABLE.matcher(s);
                StringBuilder b = new StringBuilder();
                while (m.find()) {
                    String name = m.group(1);
                    Matcher a = STYLEABLE_ANDROID_ATTR.matcher(m.group(2));
                    StringBuilder body = new StringBuilder();
                    while (a.find()) {
                        String attr = a.group(1);
                        String rep;
                        // A known attr is reduced to a bare reference, losing format and any body.
                        // An unknown one is deleted and recorded under its styleable so
                        // putBackAttrs can restore its id.
                        if (!frameworkAttrs.contains(attr)) {
                            removedStyleableAttrs.computeIfAbsent(name, k -> new TreeSet<>()).add(attr);
                            rep = "";
                        } else rep = "<attr name=\"android:" + attr + "\"/>";
                        a.appendReplacement(body, Matcher.quoteReplacement(rep));
                    }
                    a.appendTail(body);
                    // The rewritten body is placed inside the matched element, so the styleable's
                    // name and other attributes stay.
                    m.appendReplacement(b, Matcher.quoteReplacement(m.group(0).replace(m.group(2), body.toString())));
                }
                m.appendTail(b);
                s = b.toString();
                // Style items setting unknown android attrs are dropped, in values files only.
                s = removeUnknown(ITEM_ANDROID, s);
            }
            // Unknown android: attributes are dropped from every XML file, including layouts and
            // drawables.
            s = removeUnknown(ANDROID_ATTR_XML, s);
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * A match is kept unchanged when its first group names a framework attr; otherwise the whole
     * match is deleted.
     */
    static String removeUnknown(Pattern p, String s) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
        m.appendTail(b);
        return b.toString();
    }

    static String resolveMacro(String name) {
        String v = macros.get(name);
        if (v == null) throw new IllegalStateException("unknown macro " + name);
        return v.startsWith("@macro/") ? resolveMacro(v.substring(7)) : v;
    }

    static void loadFrameworkAttrs() throws Exception {
        Path cache = out.resolve("framework-attrs.txt");
        // The dump is cached in out, so later runs read the file without starting aapt.
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", arg.get("framework")).redirectErrorStream(true).start();
            Set<String> attrs = new TreeSet<>();
            // stdout is read to the end before waitFor, so aapt never blocks on a full pipe;
            // stderr is merged into it.
            Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) attrs.add(m.group(1));
            // A failed or empty dump throws before the cache is written, so a bad result is never
            // reused.
            if (p.waitFor() != 0 || attrs.isEmpty()) throw new IllegalStateException("aapt dump of framework-res failed");
            Files.write(cache, attrs);
        }
        frameworkAttrs.addAll(Files.readAllLines(cache));
    }

    /** puts the API 30+ android attrs that were removed from styleables back, with their real ids from android-all */
    static List<String> putBackAttrs(List<String> lines) throws Exception {
        // When no styleable lost an attr, the aapt symbols pass through unchanged.
        if (removedStyleableAttrs.isEmpty()) return lines;
        Class<?> attrClass;
        // The null parent loader means android.R$attr comes only from the androidAll jar. The
        // class is not initialized; each public field's int value is read as an attr id.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(arg.get("androidAll")).toUri().toURL()}, null)) {
            attrClass = Class.forName("android.R$attr", false, cl);
            Map<String, Integer> ids = new HashMap<>();
            for (Field f : attrClass.getFields()) ids.put(f.getName(), f.getInt(null));
            List<String> result = new ArrayList<>();
            Map<String, List<String>> children = new HashMap<>(); // styleable -> child lines
            // First pass: index lines of styleables that lost attrs are held back by parent, since
            // their indices change; every other line is kept in order.
            for (String l : lines) {
                String[] t = l.split(" ");
                if (t[1].equals("styleable") && !t[0].equals("int[]")) {
                    String parent = findParent(t[2], lines);
                    if (parent != null && removedStyleableAttrs.containsKey(parent)) {
                        children.computeIfAbsent(parent, k -> new ArrayList<>()).add(t[2]);
                        continue;
                    }
                }
                result.add(l);
            }
            // Second pass: each affected array gets the restored ids, is sorted, and its index
            // lines are rebuilt. Example: {0x01010001, 0x7f010001} with Foo_android_x 0 and
            // Foo_bar 1, plus restored y = 0x01010005, becomes x 0, y 1, bar 2.
            for (int i = 0; i < result.size(); i++) {
                String l = result.get(i);
                String[] t = l.split(" ");
                if (!t[0].equals("int[]") || !removedStyleableAttrs.containsKey(t[2])) continue;
                String name = t[2];
                String inner = l.substring(l.indexOf('{') + 1, l.lastIndexOf('}')).trim();
                List<Integer> vals = new ArrayList<>();
                // Integer.decode accepts the "0x" hex that aapt writes.
                for (String v : inner.split(",")) if (!v.isBlank()) vals.add(Integer.decode(v.trim()));
                // child name by old index
                Map<Integer, String> byIndex = new HashMap<>();
                for (String c : children.getOrDefault(name, List.of())) {
                    for (String cl2 : lines) {
                        String[] ct = cl2.split(" ");
                        // Old indices come from the original lines, because result no longer holds
                        // the dropped index lines.
                        if (ct.length == 4 && ct[2].equals(c) && ct[1].equals("styleable")) byIndex.put(Integer.parseInt(ct[3]), c);
                    }
                }
                Map<Integer, String> valueToChild = new HashMap<>();
                for (Map.Entry<Integer, String> e : byIndex.entrySet()) valueToChild.put(vals.get(e.getKey()), e.getValue());
                for (String a : removedStyleableAttrs.get(name)) {
                    Integer id = ids.get(a);
                    // An attr that androidAll does not define is not restored.
                    if (id == null) continue;
                    vals.add(id);
                    valueToChild.put(id, name + "_android_" + a);
                }
                // Indices are positions in the sorted array, so the index lines are numbered after
                // sorting.
                Collections.sort(vals);
                result.set(i, "int[] styleable " + name + " { " + vals.stream().map(v -> String.format("0x%08x", v)).collect(Collectors.joining(", ")) + " }");
                List<String> added = new ArrayList<>();
                for (int k = 0; k < vals.size(); k++) added.add("int styleable " + valueToChild.get(vals.get(k)) + " " + k);
                // The new index lines follow their array; they start with "int", so the loop steps
                // over them.
                result.addAll(i + 1, added);
            }
            return result;
        }
    }

    /**
     * Built on the first call and never reset, so it reflects the first symbol list it sees.
     */
    static Map<String, String> parentCache;

    static String findParent(String child, List<String> lines) {
        if (parentCache == null) {
            parentCache = new HashMap<>();
            List<String> parents = new ArrayList<>();
            for (String l : lines) { String[] t = l.split(" "); if (t[0].equals("int[]")) parents.add(t[2]); }
            // Longer parent names are tried first, so "Foo_Bar_baz" maps to "Foo_Bar" rather than
            // "Foo" when both styleables exist.
            parents.sort(Comparator.comparingInt(String::length).reversed());
            for (String l : lines) {
                String[] t = l.split(" ");
                if (!t[0].equals("int") || !t[1].equals("styleable")) continue;
                for (String p : parents) if (t[2].startsWith(p + "_")) { parentCache.put(t[2], p); break; }
            }
        }
        return parentCache.get(child);
    }

    /**
     * The app's R gets every symbol. Each library package gets the union of the symbols of all its
     * AARs, looked up in aapt's final table so the ids are the same as in the app's R; symbols
     * missing from that table are dropped.
     */
    static void writeRClasses(List<String> rtxt, List<Lib> libs) throws IOException {
        Path gen = Paths.get(arg.get("gen"));
        deleteTree(gen);
        // Keyed by "type name"; a repeated key replaces the line but keeps its first position.
        Map<String, String> all = new LinkedHashMap<>(); // "type name" -> line
        for (String l : rtxt) {
            String[] t = l.split(" ");
            all.put(t[1] + " " + t[2], l);
        }
        String appPkg = arg.get("package");
        writeR(gen, appPkg, all.values());
        Map<String, Set<String>> byPkg = new TreeMap<>();
        for (Lib l : libs) {
            // Skips libraries without a package, without R.txt symbols, or sharing the app's
            // package, whose R the app's class already covers.
            if (l.pkg == null || l.symbols.isEmpty() || l.pkg.equals(appPkg)) continue;
            Set<String> keys = byPkg.computeIfAbsent(l.pkg, k -> new LinkedHashSet<>());
            for (String[] s : l.symbols) keys.add(s[0] + " " + s[1]);
        }
        for (Map.Entry<String, Set<String>> e : byPkg.entrySet()) {
            List<String> lines = new ArrayList<>();
            for (String k : e.getValue()) {
                String line = all.get(k);
                if (line != null) lines.add(line);
            }
            writeR(gen, e.getKey(), lines);
        }
    }

    static void writeR(Path gen, String pkg, Collection<String> lines) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String l : lines) {
            // The limit of 4 keeps the whole value in t[3]: "int[] styleable Foo { 0x1, 0x2 }"
            // gives "{ 0x1, 0x2 }", a valid Java array initializer.
            String[] t = l.split(" ", 4);
            StringBuilder b = types.computeIfAbsent(t[1], k -> new StringBuilder());
            if (t[0].equals("int[]")) b.append("    public static final int[] ").append(t[2]).append(" = ").append(t[3]).append(";\n");
            else b.append("    public static final int ").append(t[2]).append(" = ").append(t[3]).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidBuild.java from aapt's symbols. */\npackage ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        sb.append("}\n");
        // R.java goes into the package's folder under gen, with one nested class per resource type
        // in sorted order.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // ---------------------------------------------------------------- Robolectric
    static void writeTestConfig() throws IOException {
        Path f = Paths.get(arg.get("testConfig"));
        Files.createDirectories(f.getParent());
        Properties p = new Properties();
        // Absolute paths let Robolectric find the files whatever its working directory.
        p.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
        p.setProperty("android_merged_manifest", Paths.get(arg.get("manifest")).toAbsolutePath().toString());
        p.setProperty("android_custom_package", arg.get("package"));
        try (Writer w = Files.newBufferedWriter(f)) { p.store(w, null); }
    }
}
