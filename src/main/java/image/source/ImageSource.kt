/*
 * Defines the image source contract (a suffix plus suspending byte read) and a shared factory that
 * builds one from a parameter map. The factory reads "suffix", "schema" and "source" and picks the
 * concrete source type. Bad or missing values fall back to defaults instead of failing.
 */
package image.source

import android.content.res.AssetFileDescriptor
import com.jarvan.fluwx.io.WeChatAssetFile
import com.jarvan.fluwx.io.WeChatFileFile
import com.jarvan.fluwx.io.WeChatNetworkFile
import java.io.File

interface ImageSource {
    suspend fun readBytes(): ByteArray
    fun getSuffix(): String

    companion object {
        @JvmField
        val factory = SourceFactory.instance
    }

    class SourceFactory {
        companion object {
            @JvmField
            val instance = SourceFactory()
        }

        /** Picks the source kind from "schema": 0 network, 1 asset, 2 file, 3 raw bytes; anything else is network. */
        fun create(
            params: Map<String, Any?>,
            assetFileDescriptor: (String) -> AssetFileDescriptor
        ): ImageSource {
            // A missing or non-String suffix becomes ".jpeg".
            val suffix = params["suffix"] as? String ?: ".jpeg"
            // A missing or non-Int schema becomes 0, so the source is treated as network.
            val schema = params["schema"] as? Int ?: 0
            val source = params["source"]
            return when (schema) {
                0 -> WeChatNetworkFile(source as? String ?: "", suffix)
                // The descriptor callback runs here, while the source is being built.
                1 -> WeChatAssetFile(assetFileDescriptor(source as? String ?: ""), suffix)
                2 -> WeChatFileFile(File(source as? String ?: ""), suffix)
                // A non-ByteArray source becomes an empty array, so ByteArraySource's own type
                // check never throws on this path.
                3 -> ByteArraySource(source as? ByteArray ?: ByteArray(0), suffix)
                else -> WeChatNetworkFile(source as? String ?: "", suffix)
            }
        }
    }
}
