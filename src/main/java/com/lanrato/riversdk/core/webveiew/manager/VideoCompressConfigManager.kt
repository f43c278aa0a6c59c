package com.lanrato.riversdk.core.webveiew.manager

import com.lanrato.riversdk.video.model.CompressVideoConfig

/**
 * The video upload settings the current web page set (compressVideoConfig); until a page sets
 * them: preset 1, bit rate level 3, no bit rate cap, at most 2 minutes and 400 MB.
 */
object VideoCompressConfigManager {

    @Volatile
    private var config: CompressVideoConfig = CompressVideoConfig(1, 3, 0)

    fun getVideoConfig(): CompressVideoConfig = config

    fun setConfig(config: CompressVideoConfig?) {
        if (config != null) {
            this.config = config
        }
    }
}
