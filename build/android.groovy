// Build step run by gmavenplus in generate-sources: puts each AAR's classes.jar on the class paths,
// gathers the AARs' resources, and runs Debian's aapt to make R classes and the resources file (.ap_).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
aarRoot.mkdirs()
def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'aar'
jarHandler.language = 'java'

def unzip = { File zip, File dest ->
    def z = new ZipFile(zip)
    z.entries().each { e ->
        def out = new File(dest, e.name)
        if (e.isDirectory()) { out.mkdirs(); return }
        out.parentFile.mkdirs()
        z.getInputStream(e).withStream { ins -> out.withOutputStream { it << ins } }
    }
    z.close()
}

// aapt1 cannot read a few forms that newer AAR resources use; rewrite them in the unpacked copy.
def rewriteRes = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8')
        def o = t
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id name="([^"]+)">\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            t = t.replaceAll(/<attr format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        }
        if (f.parentFile.name.startsWith('layout')) {
            t = t.replaceAll(/"@id\//, '"@+id/')
        }
        if (t != o) f.setText(t, 'UTF-8')
    }
}

def libs = []   // [package, resDir, R.txt]
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        def res = new File(dir, 'res')
        if (res.isDirectory()) rewriteRes(res)
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {   // an AAR with no code gets an empty jar
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    def res = new File(dir, 'res')
    if (pkg) libs << [pkg, res.isDirectory() && res.list().length > 0 ? res : null, new File(dir, 'R.txt')]
}

// Resources: aapt over the app's res and every AAR's res.
def basedir = project.basedir
def genDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def appRes = new File(basedir, 'src/main/res')
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def assets = new File(basedir, 'src/main/assets')
def extraPkgs = (project.properties['android.extraPackages'] ?: '').split(',').collect { it.trim() }.findAll { it }
def libPkgs = libs.collect { it[0] }.unique()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['framework.res'], '-S', appRes.path]
libs.each { if (it[1]) { cmd << '-S'; cmd << it[1].path } }
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-J', genDir.path, '--extra-packages', (extraPkgs + libPkgs).unique().join(':'), '-F', apk.path]

def inputs = [manifest, appRes, assets, new File(basedir, 'pom.xml')] + libs.findAll { it[1] }.collect { it[1] }
long latest = 0
inputs.each { f -> if (f.isFile()) latest = Math.max(latest, f.lastModified()) else if (f.isDirectory()) f.eachFileRecurse { latest = Math.max(latest, it.lastModified()) } }
if (!apk.exists() || apk.lastModified() < latest || !genDir.exists()) {
    genDir.deleteDir(); genDir.mkdirs()
    log.info("aapt: " + cmd.join(' ').take(400))
    def p = cmd.execute()
    def err = new StringBuffer()
    p.consumeProcessErrorStream(err)
    p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
    // aapt writes the whole merged R, with javadoc, into every package. Read it once without
    // comments, then write each library's R with only the names its R.txt lists, so javac reads far less.
    def mainR = new File(genDir, project.properties['android.package'].replace('.', '/') + '/R.java')
    def decls = [:]   // type -> [[name, text]]
    def type = null, buf = null, bufName = null, inComment = false
    mainR.eachLine { line ->
        def t = line.trim()
        if (inComment) { if (t.contains('*/')) inComment = false; return }
        if (t.startsWith('/*')) { if (!t.contains('*/')) inComment = true; return }
        if (buf != null) { buf << line << '\n'; if (t.endsWith(';')) { decls[type] << [bufName, buf.toString()]; buf = null }; return }
        def m = t =~ /^public static final class (\w+) \{/
        if (m.find()) { type = m.group(1); decls[type] = []; return }
        def f = t =~ /^public static (?:final )?int(?:\[\])? (\w+)/
        if (f.find()) {
            def sb = new StringBuilder(line + '\n')
            if (t.endsWith(';')) decls[type] << [f.group(1), sb.toString()] else { buf = sb; bufName = f.group(1) }
        }
    }
    def writeR = { String pkg, Closure keepIt ->
        def out = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
        decls.each { ty, list ->
            out << "    public static final class ${ty} {\n"
            list.each { if (keepIt(ty, it[0])) out << it[1] }
            out << "    }\n"
        }
        out << "}\n"
        def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = out.toString()
    }
    (extraPkgs + [project.properties['android.package']]).unique().each { writeR(it) { ty, n -> true } }
    libs.each { l ->
        if (extraPkgs.contains(l[0])) return
        def keep = [] as Set
        if (l[2].exists()) l[2].eachLine { line -> def p2 = line.split(' '); if (p2.length >= 3) keep << p2[1] + '.' + p2[2] }
        writeR(l[0]) { ty, n -> keep.contains(ty + '.' + n) }
    }
}
project.addCompileSourceRoot(genDir.path)
def stubs = new File(basedir, 'stubs')
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)
// The server stand-in is compiled with the tests only (javac's main compile excludes server/standin).
def server = new File(stubs, 'server')
if (server.isDirectory()) project.addTestCompileSourceRoot(server.path)
// Its TLS key and certificate (for the app's hosts) are made here by the JDK's keytool, never kept in the tree;
// surefire's argLine names the trust store, so the app's clients trust it from the JVM's start.
def keys = new File(target, 'standin/server.p12')
def trust = new File(target, 'standin/trust.p12')
// graph.facebook.com: the sign-in service's Graph stand-in (AccountRoutes); a changed list makes them again.
def names = ['localhost', 'api.example', '*.example', '*.service.example', '*.staging.example', '*.app.example',
             '*.videoapp.example', '*.ads.example', '*.ads-staging.example', 'graph.facebook.com']
def made = new File(target, 'standin/names.txt')
if (server.isDirectory() && (!trust.exists() || !made.exists() || made.text != names.join(','))) {
    keys.parentFile.mkdirs()
    keys.delete()
    trust.delete()
    def keytool = new File(System.getProperty('java.home'), 'bin/keytool').path
    def run = { List args ->
        def p = ([keytool] + args + ['-storetype', 'PKCS12', '-storepass', 'standin']).execute()
        def out = p.text
        if (p.waitFor() != 0) throw new RuntimeException("keytool failed: " + out + p.err.text)
    }
    run(['-genkeypair', '-keystore', keys.path, '-alias', 'standin', '-keyalg', 'EC', '-groupname', 'secp256r1',
         '-validity', '3650', '-dname', 'CN=standin', '-ext', 'SAN=ip:127.0.0.1,' + names.collect { 'dns:' + it }.join(',')])
    def cert = new File(target, 'standin/standin.crt')
    run(['-exportcert', '-keystore', keys.path, '-alias', 'standin', '-file', cert.path])
    run(['-importcert', '-noprompt', '-keystore', trust.path, '-alias', 'standin', '-file', cert.path])
    made.text = names.join(',')
}

// Paths for tools outside Maven.
new File(target, 'classpath.txt').text = project.artifacts.findAll { it.artifactHandler.addedToClasspath }.collect { it.file.path }.join(File.pathSeparator)
new File(target, 'aar-res.txt').text = libs.findAll { it[1] }.collect { it[0] + ' ' + it[1].path }.join('\n') + '\n'
