/*
 * Turns library AAR archives and the app's resource folder into Java inputs for the build. `main`
 * takes a folder of AARs and a target folder. It unpacks each archive, merges its jars' class and
 * `.kotlin_module` entries into `target/classes`, and rewrites the library XML that aapt would
 * reject. It then runs one aapt command over every resource folder and ends with
 * `generateBindings`. `generateBindings` walks each layout through `collect`, `idOf`, `viewType`
 * and `camel`, and `binding` prints the Java source. Every fixed path here is relative to the
 * process's working directory.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Android part of the Maven build, run in generate-sources as
 * {@code java build/AndroidBuild.java <AAR files> <target>}:
 * unpacks each AAR, puts each AAR's classes into target/classes, compiles the resources with Debian's aapt into
 * target/resources.ap_ with R classes for this package and every library's, and generates a
 * binding class for each layout whose class is not committed.
 */
public class AndroidBuild {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final Path MANIFEST = Paths.get("src/main/AndroidManifest.xml");
    static final Path RES = Paths.get("src/main/res");
    /**
     * Any layout whose binding class already exists here is skipped by `generateBindings`.
     */
    static final Path COMMITTED_BINDINGS = Paths.get("src/main/java/com/dranebex/ui/databinding");

    public static void main(String[] args) throws Exception {
        // If this folder does not exist, only the app's own resources are compiled and no classes
        // are unpacked.
        Path aars = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The app's resources are added first, so they come ahead of every library's folder in the
        // -S list.
        if (Files.isDirectory(RES)) resDirs.add(RES);
        if (Files.isDirectory(aars)) {
            // `list` returns sorted paths, so when two AARs hold the same class the alphabetically
            // later one overwrites the earlier.
            for (Path file : list(aars)) {
                if (!file.toString().endsWith(".aar")) continue;
                // Each archive gets its own folder named after the file, e.g. `core-1.0.aar`
                // unpacks into `aar-unpacked/core-1.0`.
                Path aar = target.resolve("aar-unpacked").resolve(file.getFileName().toString().replace(".aar", ""));
                unzip(file, aar, false);
                for (Path jar : classJars(aar)) unzip(jar, target.resolve("classes"), true);
                Path res = aar.resolve("res");
                // Both a res folder and a manifest are needed; an AAR without them still
                // contributes its classes.
                if (Files.isDirectory(res) && Files.exists(aar.resolve("AndroidManifest.xml"))) {
                    // Only the unpacked copy is rewritten, and this must happen before aapt reads
                    // it.
                    mendForAapt(res);
                    resDirs.add(res);
                    packages.add(packageOf(aar.resolve("AndroidManifest.xml")));
                }
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // `-m` with `-J` writes `R.java` under package folders, and `-F` writes the compiled
        // resource package. `--auto-add-overlay` lets later -S folders add resources the first one
        // lacks. `-I` supplies the framework resources that `android:` references resolve against.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", MANIFEST.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // Each library package gets its own R class; duplicates are dropped and the rest joined,
        // e.g. `a.b:c.d`.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(packages.stream().distinct().collect(Collectors.joining(":")));
        }
        // `inheritIO` sends aapt's messages into the build output; `waitFor` blocks until it
        // exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before any binding is generated, and the message carries
        // the full command.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
        generateBindings(target.resolve("generated-sources/binding/com/dranebex/ui/databinding"));
    }

    /**
     * Sorting makes every caller's order deterministic; try-with-resources closes the directory
     * stream.
     */
    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * `classes.jar` comes first, then the sorted `libs` jars, so a class in `libs` overwrites one
     * of the same name.
     */
    static List<Path> classJars(Path aar) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) {
            for (Path p : list(aar.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        }
        return jars;
    }

    /**
     * Entries are streamed one by one; `Files.copy` reads the current entry only up to its end.
     */
    static void unzip(Path zipFile, Path out, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Kotlin finds top-level functions through the .kotlin_module files
                boolean code = e.getName().endsWith(".class") || e.getName().endsWith(".kotlin_module");
                if (e.isDirectory() || (classesOnly && !code)) continue;
                Path dest = out.resolve(e.getName());
                Files.createDirectories(dest.getParent());
                // Replacing lets reruns, and jars that share entries, overwrite earlier copies
                // instead of failing.
                Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The manifest's `package` attribute has no namespace prefix, so a plain non-namespace-aware
     * parse finds it.
     */
    static String packageOf(Path manifest) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(manifest.toFile()).getDocumentElement().getAttribute("package");
    }

    /**
     * Debian's aapt rejects a reference to a later id as "@id/x", a format on an android: attribute,
     * and an id declared as an "id" tag rather than an item.
     */
    static void mendForAapt(Path res) throws IOException {
        // Drops the format from an android attribute whose name comes first, e.g. `<attr
        // name="android:textSize" format="dimension"` becomes `<attr name="android:textSize"`.
        Pattern androidAttrFormat = Pattern.compile("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
        // Same rewrite when format comes first, e.g. `<attr format="color"
        // name="android:textColor"` becomes `<attr name="android:textColor"`.
        Pattern androidAttrFormatFirst = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")");
        try (Stream<Path> files = Files.walk(res)) {
            // The walk covers every subfolder, and the paths are collected before any file is
            // rewritten.
            for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                // Every quoted `@id/` reference becomes a declaration, so an id referenced before
                // its declaration is defined at that point.
                String mended = text.replace("\"@id/", "\"@+id/");
                mended = androidAttrFormat.matcher(mended).replaceAll("$1");
                mended = androidAttrFormatFirst.matcher(mended).replaceAll("<attr $1");
                // `<id name="x"/>` becomes `<item type="id" name="x"/>`.
                mended = mended.replace("<id name=", "<item type=\"id\" name=");
                // Only changed files are written, so untouched files keep their timestamps.
                if (!mended.equals(text)) Files.writeString(f, mended);
            }
        }
    }

    // ---- binding classes, in the form of the committed ones ----

    static class Field {
        /**
         * `id` is the layout's id name and is nulled for the root; `name` is the Java field,
         * `type` its class, and `include` the included layout's binding class, or null.
         */
        String id, name, type, include;
    }

    static void generateBindings(Path out) throws Exception {
        Path layouts = RES.resolve("layout");
        if (!Files.isDirectory(layouts)) return;
        Files.createDirectories(out);
        for (Path layout : list(layouts)) {
            String file = layout.getFileName().toString();
            if (!file.endsWith(".xml")) continue;
            // Strips the four characters of `.xml`, e.g. `activity_main.xml` becomes
            // `activity_main`, then the class `ActivityMainBinding`.
            String name = file.substring(0, file.length() - 4);
            String cls = camel(name, true) + "Binding";
            if (Files.exists(COMMITTED_BINDINGS.resolve(cls + ".java"))) continue;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is what lets `idOf` read `android:id` through the namespace URI.
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
            // The TreeMap orders fields and constructor parameters by field name; a second view
            // with the same camel-cased id replaces the first.
            Map<String, Field> fields = new TreeMap<>();
            collect(root, fields, true);
            Files.writeString(out.resolve(cls + ".java"), binding(cls, name, viewType(root.getTagName()), fields));
        }
    }

    static String idOf(Element e) {
        String id = e.getAttributeNS(ANDROID, "id");
        Matcher m = Pattern.compile("^@\\+?id/(.+)$").matcher(id);
        return m.matches() ? m.group(1) : null;
    }

    /**
     * Depth-first over the element tree, adding one field for each element that has an id.
     */
    static void collect(Element e, Map<String, Field> fields, boolean isRoot) {
        String id = idOf(e);
        if (id != null) {
            Field f = new Field();
            f.id = id;
            f.name = camel(id, false);
            if (e.getTagName().equals("include")) {
                // `@layout/order_row` gives the type `OrderRowBinding`, so the field holds the
                // included layout's binding rather than a view.
                String layout = e.getAttribute("layout").replace("@layout/", "");
                f.include = camel(layout, true) + "Binding";
                f.type = f.include;
            } else {
                f.type = viewType(e.getTagName());
            }
            // An include at the root is left out, while a root view with an id keeps its field.
            if (!isRoot || f.include == null) fields.put(f.name, f);
            // Runs after the put, so the stored field has no id; `binding` then passes the cast
            // `rootView` instead of looking it up.
            if (isRoot) f.id = null;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, fields, false);
        }
    }

    static String viewType(String tag) {
        // A dotted tag is treated as a full class name, e.g. a custom view.
        if (tag.contains(".")) return tag;
        switch (tag) {
            // For example `TextView` gives `android.widget.TextView`, while these four tags live
            // in `android.view`.
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            case "merge": case "include": return "android.view.View";
            default: return "android.widget." + tag;
        }
    }

    /**
     * An underscore is dropped and uppercases the next character, e.g. `btn_send` with upper false
     * gives `btnSend`. Repeated underscores act as one, and all other characters keep their case.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }

    static String binding(String cls, String layout, String rootType, Map<String, Field> fields) {
        StringBuilder b = new StringBuilder();
        b.append("package com.dranebex.ui.databinding;\n\n")
                .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
                .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
                .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n")
                .append("import com.dranebex.ui.R;\n\n")
                .append("/** Generated by build/AndroidBuild.java from R.layout.").append(layout).append(". */\n")
                .append("public final class ").append(cls).append(" implements ViewBinding {\n")
                .append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
        List<String> params = new ArrayList<>();
        List<String> args = new ArrayList<>();
        params.add("@NonNull " + rootType + " rootView");
        // `params` and `args` run in parallel: constructor parameters, and the expressions `bind`
        // passes for them, starting with the root.
        args.add("(" + rootType + ") rootView");
        for (Field f : fields.values()) {
            b.append("  @NonNull\n  public final ").append(f.type).append(' ').append(f.name).append(";\n\n");
            params.add("@NonNull " + f.type + " " + f.name);
            // The root field is cast from `rootView`, an include passes its `binding_` variable,
            // and any other field passes the view found by id.
            args.add(f.id == null ? "(" + f.type + ") rootView" : f.include != null ? "binding_" + f.name : f.name);
        }
        b.append("  private ").append(cls).append('(').append(String.join(", ", params)).append(") {\n")
                .append("    this.rootView = rootView;\n");
        for (Field f : fields.values()) b.append("    this.").append(f.name).append(" = ").append(f.name).append(";\n");
        b.append("  }\n\n")
                .append("  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n")
                .append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
                .append("    return inflate(inflater, null, false);\n  }\n\n")
                .append("  @NonNull\n  public static ").append(cls)
                .append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
                .append("    View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n")
                .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n")
                .append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
        // With no field needing a lookup (including no fields at all, where `allMatch` is true),
        // `bind` calls the constructor directly.
        if (fields.values().stream().allMatch(f -> f.id == null)) {
            return b.append("    return new ").append(cls).append('(').append(String.join(", ", args)).append(");\n  }\n}\n").toString();
        }
        // Each failed lookup breaks out of the labelled block, leaving `id` set to the missing
        // view for the error message.
        b.append("    int id;\n    missingId: {\n");
        for (Field f : fields.values()) {
            if (f.id == null) continue;
            // An include is found as a plain View and then bound with its own binding's `bind`.
            String var = f.include != null ? "View" : f.type;
            b.append("      id = R.id.").append(f.id).append(";\n")
                    .append("      ").append(var).append(' ').append(f.name)
                    .append(" = ViewBindings.findChildViewById(rootView, id);\n")
                    .append("      if (").append(f.name).append(" == null) {\n        break missingId;\n      }\n");
            if (f.include != null) {
                b.append("      ").append(f.include).append(" binding_").append(f.name).append(" = ")
                        .append(f.include).append(".bind(").append(f.name).append(");\n");
            }
        }
        // Reached only when every lookup succeeded; falling out of the block means one was
        // missing.
        b.append("      return new ").append(cls).append('(').append(String.join(", ", args)).append(");\n    }\n")
                .append("    String missingId = rootView.getResources().getResourceName(id);\n")
                .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n")
                .append("  }\n}\n");
        return b.toString();
    }
}
