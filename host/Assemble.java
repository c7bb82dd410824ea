// Assembles the Eclipse IDE that hosts FMPA from the jars Maven gathered (target/host-jars):
// java host/Assemble.java <jars dir> <ide dir> <bundle jar>...
// Every jar goes to <ide dir>/plugins/<symbolic-name>_<version>.jar; jars without an OSGi manifest
// get one (named in BUNDLES below, exporting all their packages); <ide dir>/configuration/config.ini
// lists every bundle, the given bundle jars (FMPA, its test fragment) last.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.regex.*;

public class Assemble {

	/** artifact -> symbolic name and version, for the jars that are not OSGi bundles */
	static final Map<String, String[]> BUNDLES = Map.of(
			"batik-css", new String[] { "org.apache.batik.css", "1.17.0" },
			"batik-util", new String[] { "org.apache.batik.util", "1.17.0" },
			"batik-i18n", new String[] { "org.apache.batik.i18n", "1.17.0" },
			"batik-constants", new String[] { "org.apache.batik.constants", "1.17.0" },
			"xmlgraphics-commons", new String[] { "org.apache.xmlgraphics", "2.9.0" },
			"xml-apis-ext", new String[] { "org.w3c.css.sac", "1.3.0" },
			"commons-logging", new String[] { "org.apache.commons.logging", "1.0.4" },
			"junit", new String[] { "org.junit", "4.13.2" },
			"hamcrest-core", new String[] { "org.hamcrest.core", "1.3.0" });

	static final Map<String, String> START = Map.of("org.apache.felix.scr", "@2:start",
			"org.eclipse.equinox.common", "@2:start", "org.eclipse.equinox.event", "@2:start",
			"org.eclipse.core.runtime", "@start");

	public static void main(String[] args) throws Exception {
		Path plugins = Paths.get(args[1], "plugins").toAbsolutePath();
		Files.createDirectories(plugins);
		Files.createDirectories(Paths.get(args[1], "configuration"));
		List<String> bundles = new ArrayList<>();
		String framework = null;
		List<Path> jars = new ArrayList<>();
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get(args[0]), "*.jar")) {
			dir.forEach(jars::add);
		}
		// Sorting keeps the plugins and the osgi.bundles list in the same order on every run. The
		// bundle jars from the command line are appended after the sort, so they stay last.
		Collections.sort(jars);
		for (int i = 2; i < args.length; i++) {
			jars.add(Paths.get(args[i]));
		}
		for (Path jar : jars) {
			try (JarFile in = new JarFile(jar.toFile())) {
				// A jar without a manifest is treated like one without Bundle-SymbolicName.
				Manifest mf = in.getManifest() == null ? new Manifest() : in.getManifest();
				Attributes a = mf.getMainAttributes();
				String bsn = a.getValue("Bundle-SymbolicName");
				String version = a.getValue("Bundle-Version");
				Path out;
				if (bsn == null) {
					// Strips the version suffix, so commons-logging-1.0.4.jar gives
					// commons-logging, the key into BUNDLES.
					String artifact = jar.getFileName().toString().replaceAll("-[0-9][^-]*\\.jar$", "");
					String[] b = BUNDLES.get(artifact);
					if (b == null) {
						continue; // not needed at run time
					}
					bsn = b[0];
					version = b[1];
					out = plugins.resolve(bsn + "_" + version + ".jar");
					writeBundle(in, bsn, version, out);
				} else {
					// Drops directives such as ";singleton:=true", which would otherwise end up in
					// the file name and miss the START lookup.
					bsn = bsn.split(";")[0].trim();
					out = plugins.resolve(bsn + "_" + version + ".jar");
					if (bsn.equals("org.apache.commons.jxpath")) {
						optionalImports(in, mf, out);
					} else {
						Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
					}
				}
				// The framework goes into osgi.framework, not osgi.bundles. The launcher is copied
				// but not listed.
				if (bsn.equals("org.eclipse.osgi")) {
					framework = out.toString();
					continue;
				}
				if (bsn.equals("org.eclipse.equinox.launcher")) {
					continue;
				}
				bundles.add("reference:file:" + out + START.getOrDefault(bsn, ""));
			}
		}
		try (PrintWriter ini = new PrintWriter(Paths.get(args[1], "configuration", "config.ini").toFile())) {
			ini.println("osgi.framework=file:" + framework);
			// ",\" plus a newline and a space continues the property over several lines, one
			// bundle per line.
			ini.println("osgi.bundles=" + String.join(",\\\n ", bundles));
			// Bundles without their own start level in START start at level 4.
			ini.println("osgi.bundles.defaultStartLevel=4");
			ini.println("eclipse.application=org.eclipse.ui.ide.workbench");
		}
	}

	/** copies a plain jar with a manifest that names it and exports all its packages */
	static void writeBundle(JarFile in, String bsn, String version, Path out) throws IOException {
		Set<String> packages = new TreeSet<>();
		for (JarEntry e : Collections.list(in.entries())) {
			String n = e.getName();
			// Classes at the jar root have no package to export, and classes under META-INF are
			// left out.
			if (n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF")) {
				// The set collapses the classes of one package into one clause, so
				// org/apache/batik/css/A.class and B.class give one
				// org.apache.batik.css;version="1.17.0".
				packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.') + ";version=\"" + version + "\"");
			}
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", bsn);
		a.putValue("Bundle-Version", version);
		a.putValue("Export-Package", String.join(",", packages));
		// The generated manifest declares no imports, so classes from other bundles are resolved
		// dynamically.
		a.putValue("DynamicImport-Package", "*");
		copy(in, mf, out);
	}

	/** jxpath imports servlet, JDOM and beanutils packages that the IDE never uses */
	static void optionalImports(JarFile in, Manifest mf, Path out) throws IOException {
		Attributes a = mf.getMainAttributes();
		List<String> imports = new ArrayList<>();
		// Splits only on commas followed by an even number of quotes, i.e. outside quotes. So
		// a;version="[1.0,2.0)",b gives two clauses.
		for (String i : a.getValue("Import-Package").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
			// A clause that already declares its resolution keeps it.
			imports.add(i.contains("resolution:=") ? i : i + ";resolution:=optional");
		}
		a.putValue("Import-Package", String.join(",", imports));
		copy(in, mf, out);
	}

	static void copy(JarFile in, Manifest mf, Path out) throws IOException {
		// JarOutputStream writes mf as the first entry, which is why the old manifest is skipped
		// below.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(out), mf)) {
			for (JarEntry e : Collections.list(in.entries())) {
				// Signature files are dropped because their digests would not match the rewritten
				// manifest.
				if (e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF") || e.getName().matches("META-INF/.*\\.(SF|RSA|DSA|EC)")) {
					continue;
				}
				jar.putNextEntry(new JarEntry(e.getName()));
				in.getInputStream(e).transferTo(jar);
				jar.closeEntry();
			}
		}
	}
}
