package com.selnelor.landscape.firephotoframes.v1.jobs

import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AlbumGateScratchTest {
    @Test
    fun gate() {
        for (t in listOf(1, 2, 3, 4, 0)) {
            val driver = AppDriver(log = true)
            try {
                AdManager.adType = t
                driver.launch()
                println("#### adType $t")
                driver.click("btnMyAlbum")
                println("#### adType $t -> " + driver.activity.javaClass.simpleName + " now " + AdManager.adType)
            } finally { driver.close() }
        }
    }
}
