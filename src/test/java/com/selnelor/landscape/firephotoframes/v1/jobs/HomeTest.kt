package com.selnelor.landscape.firephotoframes.v1.jobs

import android.support.v7.widget.RecyclerView
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.FirstActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    // J1: the splash checks the version and goes on to the home screen, with its buttons and the house-ad strip
    @Test
    fun startShowsHomeWithHouseAds() {
        driver.launch()
        assertTrue(driver.activity is FirstActivity)
        for (button in listOf("btnPhotoEditor", "btnBlurShape", "btnBWShape", "btnAppHub", "btnMyAlbum", "btnMore")) driver.find(button)
        assertEquals(2, driver.activity.findViewById<RecyclerView>(R.id.recyclerViewAdBottom).adapter!!.itemCount)
    }
}
