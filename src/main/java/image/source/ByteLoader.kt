/*
 * Declares a suspending contract for loading a resource id's bytes through a Context.
 */
package image.source

import android.content.Context

interface ByteLoader {
    suspend fun loadBytes(context: Context, resId: Int): ByteArray
}
