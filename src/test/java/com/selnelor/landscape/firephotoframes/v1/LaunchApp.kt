package com.selnelor.landscape.firephotoframes.v1

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: runs the manifest's launcher under Robolectric with the content server and the media store
 * stand-in, prints each screen, clicks -Dlaunch.click=<id>,<id>,... in order (also text:Label, item:n, menu:toolbarId#n/itemId, long:id, back),
 * answers the gallery, camera and crop requests with -Dlaunch.image=<file>, writes -Dlaunch.png=<file>.
 * Not part of `mvn test` (its name is not a test's); run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val driver = AppDriver(System.getProperty("launch.image")?.let { File(it) }, log = true)
        try {
            driver.launch()
            print(driver.screen())
            for (target in System.getProperty("launch.click", "").split(',').filter { it.isNotBlank() }) {
                driver.click(target.trim())
                print(driver.screen())
            }
            System.getProperty("launch.png")?.let {
                if (driver.closed) println("the app has closed: no screenshot")
                else { driver.screenshot(File(it)); println("screenshot: $it") }
            }
        } finally {
            driver.close()
        }
    }
}
