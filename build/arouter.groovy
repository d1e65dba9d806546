// ARouter finds its pages and providers through route tables that arouter-compiler writes from @Route classes.
// The @Route classes here are Kotlin, so the processor runs over their compiled classes (javac -proc:only with class
// names), and the tables it writes are compiled into target/classes.
import javax.tools.ToolProvider
import java.nio.file.Files

def base = project.basedir
def classes = new File(base, 'target/classes')
def marker = 'Lcom/alibaba/android/arouter/facade/annotation/Route;'.getBytes('UTF-8')
def routes = []
classes.eachFileRecurse { f ->
    if (f.name.endsWith('.class') && new String(f.bytes, 'ISO-8859-1').contains(new String(marker, 'ISO-8859-1'))) {
        routes << classes.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '.' as char).replaceAll(/\.class$/, '')
    }
}
if (routes.isEmpty()) return
def work = new File(base, 'target/arouter')
work.deleteDir()
def gen = new File(work, 'src'); gen.mkdirs()
def v4 = new File(work, 'v4'); v4.mkdirs()
// The processor still names the support library's Fragment (Android builds rewrite it to androidx); an empty class
// on the processor run's class path lets it look the type up. It is not part of the app.
def v4src = new File(work, 'Fragment.java')
v4src.text = 'package android.support.v4.app; public class Fragment {}'
def javac = ToolProvider.getSystemJavaCompiler()
if (javac.run(null, null, null, '-d', v4.path, '--release', '17', v4src.path) != 0) throw new RuntimeException('v4 stand-in')
def cp = [classes.path, new File(base, 'target/classpath.txt').text.trim(), v4.path].join(File.pathSeparator)
def fm = javac.getStandardFileManager(null, null, null)
def task = javac.getTask(null, fm, null, ['-proc:only', '-AAROUTER_MODULE_NAME=app', '-s', gen.path, '-cp', cp], routes, null)
task.setProcessors([this.class.classLoader.loadClass('com.alibaba.android.arouter.compiler.processor.RouteProcessor').getDeclaredConstructor().newInstance()])
if (!task.call()) throw new RuntimeException('arouter-compiler failed')
def sources = []
gen.eachFileRecurse { if (it.name.endsWith('.java')) sources << it.path }
def args = ['-d', classes.path, '--release', '17', '-nowarn', '-proc:none', '-cp', cp] + sources
if (javac.run(null, null, null, args as String[]) != 0) throw new RuntimeException('route tables do not compile')
log.info("ARouter route tables for ${routes.size()} classes")
