package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

/**
 * Reads the metadata version and, if it is compatible, the package fragment from this stream,
 * then closes the stream. The fragment is null for an incompatible version.
 */
fun InputStream.readPackageFragment(): Pair<ProtoBuf.PackageFragment?, JvmMetadataVersion> {
    // use closes the stream even when reading or parsing throws.
    use { stream ->
        val version = JvmMetadataVersion.readVersion(stream)

        val packageFragmentProto = if (version.isCompatible) {
            // The fragment starts right after the version ints, and extensions must be registered
            // before parsing so their fields are read.
            val registry = ExtensionRegistryLite.d().also { JvmProtoBufUtil.registerAllExtensions(it) }
            ProtoBuf.PackageFragment.parseFrom(stream, registry)
        } else {
            null
        }
        return Pair(packageFragmentProto, version)
    }
}
