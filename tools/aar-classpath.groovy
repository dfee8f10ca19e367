// Run by gmavenplus-plugin (goal execute) before compilation; `project` and `log` are bound by it.
// Maven resolves .aar files but never puts them on a class path or packages their resources.
// For every resolved dependency of type aar this script
//   1. extracts its classes.jar (with any libs/*.jar merged in) to target/aar/<g>-<a>-<v>.jar and
//      points the resolved artifact at that jar, marked "added to class path", so the Kotlin/Java
//      compilers and Surefire see it exactly like a jar dependency (in its own scope);
//   2. extracts its res/ to target/aar-res/lib/<g>-<a>/, with what API-29 aapt can't read rewritten;
// then
//   3. packages src/main/AndroidManifest.xml (plus the <activity> tags of test-scoped AARs, e.g.
//      ui-test-manifest's ComponentActivity) and src/main/res with every library res folder into
//      one resource table, like AGP's merge: Debian's aapt, app res first (it wins), libraries as
//      overlays; res/values/public.xml pins the ids of the hand-written R.java, checked here;
//   4. writes each library package's R class with the names of its AAR's R.txt and the ids of that
//      table (library bytecode reads e.g. androidx.compose.material3.R$string at run time);
//   5. writes com/android/tools/test_config.properties, which puts Robolectric in binary resources
//      mode on that table.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

def ns = project.properties['android.namespace']
def frameworkRes = project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
def main = new File(project.basedir, 'src/main')
def target = new File(project.build.directory)
def outDir = new File(target, 'aar')
def resOut = new File(target, 'aar-res')
def rDir = new File(target, 'generated-sources/aar-r')
outDir.mkdirs()
resOut.deleteDir()
def asJar = new DefaultArtifactHandler('jar')
asJar.addedToClasspath = true
asJar.extension = 'jar'
asJar.language = 'java'

def packages = [:]      // library package -> R.txt lines
def libRes = []         // extracted library res folders, in dependency order
def testActivities = [] // <activity> tags of test-scoped AARs' manifests
def aars = project.artifacts.findAll { it.type == 'aar' }
aars.each { a ->
    def jar = new File(outDir, "${a.groupId}-${a.artifactId}-${a.version}.jar")
    new ZipFile(a.file).withCloseable { zip ->
        if (!jar.isFile() || jar.lastModified() < a.file.lastModified()) {
            // classes.jar plus any jars under libs/ (e.g. emoji2's repackaged flatbuffers), merged
            def inner = zip.entries().findAll { it.name == 'classes.jar' || (it.name ==~ /libs\/[^\/]+\.jar/) }
            def seen = [] as Set
            new ZipOutputStream(new FileOutputStream(jar)).withCloseable { out ->
                inner.each { e ->
                    def zin = new ZipInputStream(zip.getInputStream(e))
                    for (def z = zin.nextEntry; z != null; z = zin.nextEntry) {
                        if (z.directory || !seen.add(z.name)) continue
                        out.putNextEntry(new ZipEntry(z.name))
                        out << zin
                        out.closeEntry()
                    }
                }
            }
        }
        def res = new File(resOut, "lib/${a.groupId}-${a.artifactId}")
        zip.entries().findAll { !it.directory && it.name.startsWith('res/') }.each { e ->
            def f = new File(res, e.name.substring(4))
            f.parentFile.mkdirs()
            if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/) {
                f.setText(zip.getInputStream(e).getText('UTF-8')
                    .replaceAll(/<id(\s)/, '<item type="id"$1').replace('</id>', '</item>') // aapt2-only shorthand
                    // framework attrs inside <declare-styleable> only make R symbols; API 29 lacks
                    // some (android:lStar): step 4 takes them from the AAR's R.txt instead
                    .replaceAll(/<attr name="android:\w+"\s*\/>/, ''), 'UTF-8')
            } else {
                f.bytes = zip.getInputStream(e).bytes
            }
        }
        if (res.isDirectory()) libRes << res
        def manifest = zip.getEntry('AndroidManifest.xml')
        def rtxt = zip.getEntry('R.txt')
        def manifestText = manifest ? zip.getInputStream(manifest).text : ''
        if (a.scope == 'test') testActivities.addAll(manifestText.findAll(/(?s)<activity\b[^>]*?\/>|<activity\b.*?<\/activity>/))
        if (manifest && rtxt) {
            def pkg = (manifestText =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
            def lines = zip.getInputStream(rtxt).readLines().findAll { it.trim() }
            if (pkg && lines && pkg != ns) packages.computeIfAbsent(pkg) { [] }.addAll(lines)
        }
    }
    a.file = jar
    a.artifactHandler = asJar
}

// 3. one resource table: app manifest + res, then the libraries' res as overlays
def manifest = new File(resOut, 'AndroidManifest.xml')
// API-29 aapt knows no foregroundServiceType "specialUse" (API 34); Robolectric does not read it
manifest.text = new File(main, 'AndroidManifest.xml').text.replace('</application>', testActivities.join('\n') + '\n</application>')
    .replaceAll(/\s+android:foregroundServiceType="specialUse"/, '')
def apk = new File(resOut, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', frameworkRes, '-F', apk,
           '-J', new File(resOut, 'r-java'), '--output-text-symbols', resOut, '-S', new File(main, 'res')] +
          libRes.collectMany { ['-S', it] }
new File(resOut, 'r-java').mkdirs()
if (!new File(frameworkRes).isFile()) throw new IllegalStateException("no $frameworkRes: apt-get install aapt android-framework-res")
def aapt = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()   // IOException: no aapt
def aaptOut = aapt.inputStream.text
if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$aaptOut\n${cmd.join(' ')}")
def ids = [:]   // "type/name" -> id, from aapt's R.txt
new File(resOut, 'R.txt').eachLine { l ->
    def m = l =~ /^int (\w+) (\w+) (0x\p{XDigit}+)$/
    if (m.matches()) ids["${m.group(1)}/${m.group(2)}".toString()] = Integer.decode(m.group(3))
}

// the hand-written R.java must agree with the table (its ids are pinned by res/values/public.xml)
def rJava = new File(main, "java/${ns.replace('.', '/')}/R.java")
def type = null
rJava.eachLine { l ->
    def c = l =~ /class (\w+)/
    if (c.find()) type = c.group(1)
    def f = l =~ /int (\w+)\s*=\s*(0x\p{XDigit}+)/
    if (f.find() && ids["$type/${f.group(1)}".toString()] != Integer.decode(f.group(2)))
        throw new IllegalStateException("R.java: $type.${f.group(1)} = ${f.group(2)} but the resource table has " +
            String.format('0x%08x', ids["$type/${f.group(1)}".toString()] ?: 0) + ': pin it in res/values/public.xml')
}

// 4. library R classes. A styleable lists its attrs sorted by id (obtainStyledAttributes needs
// that); framework attrs keep the id the AAR's R.txt gives them, own attrs get the table's.
def parse = { List<String> lines ->   // -> [[kind, type, name, value, styleable, attr]]
    def arrays = [:]
    lines.each { l ->
        def m = l =~ /^int\[\] styleable (\w+) \{(.*)\}/
        if (m.find()) arrays[m.group(1)] = m.group(2).split(',')*.trim().findAll().collect { Integer.decode(it) }
    }
    lines.collect { l ->
        def m = l =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
        if (!m.matches()) return null
        def (kind, t, name, value) = [m.group(1), m.group(2), m.group(3), m.group(4).trim()]
        def s = (t == 'styleable' && kind == 'int') ? arrays.keySet().findAll { name.startsWith(it + '_') }.max { it.length() } : null
        [kind, t, name, s ? arrays[s][value as int] : value, s, s ? name.substring(s.length() + 1) : null]
    }.findAll()
}
def styleables = [:]   // styleable -> (attr -> id), over all libraries
packages.each { pkg, lines ->
    parse(lines).findAll { it[4] }.each { kind, t, name, value, s, attr ->
        styleables.computeIfAbsent(s) { [:] }[attr] = attr.startsWith('android_') ? value : (ids["attr/$attr".toString()] ?: 0)
    }
}
def sorted = styleables.collectEntries { s, attrs -> [s, attrs.keySet().sort { a, b -> attrs[a] <=> attrs[b] ?: a <=> b }] }
def hex = { int v -> String.format('0x%08x', v) }
def missing = [] as Set
rDir.deleteDir()
packages.each { pkg, lines ->
    def types = new TreeMap<String, TreeMap<String, String>>()
    parse(lines).each { kind, t, name, value, s, attr ->
        def field
        if (t == 'styleable' && kind == 'int[]') field = "int[] $name = { " + (sorted[name] ?: []).collect { hex(styleables[name][it]) }.join(', ') + ' }'
        else if (t == 'styleable') field = "int $name = ${s ? sorted[s].indexOf(attr) : value}"
        else {
            // a name the table lacks (stale R.txt of an old AAR) gets 0, which no lookup finds
            if (!ids.containsKey("$t/$name".toString())) missing << "$t/$name"
            field = "int $name = ${hex(ids["$t/$name".toString()] ?: 0)}"
        }
        types.computeIfAbsent(t) { new TreeMap() }[name] = field
    }
    def src = new StringBuilder("package $pkg;\n\n/** Generated by tools/aar-classpath.groovy: names from the AAR's R.txt, ids from target/aar-res/R.txt. */\npublic final class R {\n")
    types.each { t, fields ->
        src << "  public static final class $t {\n"
        fields.each { name, field -> src << "    public static $field;\n" }
        src << "  }\n"
    }
    src << "}\n"
    def file = new File(rDir, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = src.toString()
}
project.addCompileSourceRoot(rDir.path)

// 5. Robolectric's build-system properties, on the test class path
def props = new File(target, 'generated-test-resources/aar-res')
new File(props, 'com/android/tools').mkdirs()
new File(props, 'com/android/tools/test_config.properties').text = """\
android_merged_manifest=${manifest}
android_merged_resources=${new File(main, 'res')}
android_resource_apk=${apk}
android_custom_package=${ns}
"""
project.addTestResource(new Resource(directory: props.path))
log.info("aar: ${aars.size()} AARs on the class path, ${libRes.size()} res folders in ${apk.name} (${ids.size()} ids), " +
         "${packages.size()} R classes in ${rDir}" + (missing ? ", ${missing.size()} stale R.txt names set to 0" : ''))
