package com.selnelor.landscape.firephotoframes.v1.utils

// The effect filters, as CGE (org.wysaid) filter configs. Category 0 of the list is "no effect";
// category i (1..8) holds the effects of the i-th id list, each list starting with 0, "no effect".
object FilterPresets {

    val effectConfigs: Array<String> = arrayOf(
            "",
            // warm
            "@adjust whitebalance 0.2 1",
            "@adjust whitebalance 0.4 1",
            "@adjust whitebalance 0.3 1 @adjust saturation 1.2",
            // cool
            "@adjust whitebalance -0.2 1",
            "@adjust whitebalance -0.4 1",
            "@adjust whitebalance -0.3 1 @adjust contrast 1.1",
            // vivid
            "@adjust saturation 1.4",
            "@adjust saturation 1.8",
            "@adjust saturation 1.5 @adjust contrast 1.2",
            // mono
            "@adjust saturation 0",
            "@adjust saturation 0 @adjust contrast 1.3",
            "@adjust saturation 0.3",
            // bright
            "@adjust brightness 0.1",
            "@adjust brightness 0.2",
            "@adjust exposure 0.5",
            // dark
            "@adjust brightness -0.1",
            "@adjust brightness -0.15 @adjust contrast 1.3",
            "@adjust exposure -0.5",
            // faded
            "@adjust contrast 0.7",
            "@adjust contrast 0.6 @adjust brightness 0.1",
            "@adjust contrast 0.8 @adjust saturation 0.7",
            // hue
            "@adjust hue 30",
            "@adjust hue 90",
            "@adjust hue 180",
            "@adjust hue 270"
    )

    fun categoryNames(): Array<String> {
        return arrayOf("Original", "Warm", "Cool", "Vivid", "Mono", "Bright", "Dark", "Faded", "Hue")
    }

    fun firstCategoryIds(): IntArray = intArrayOf(0, 1, 2, 3)

    fun secondCategoryIds(): IntArray = intArrayOf(0, 4, 5, 6)

    fun thirdCategoryIds(): IntArray = intArrayOf(0, 7, 8, 9)

    fun fourthCategoryIds(): IntArray = intArrayOf(0, 10, 11, 12)

    fun fifthCategoryIds(): IntArray = intArrayOf(0, 13, 14, 15)

    fun sixthCategoryIds(): IntArray = intArrayOf(0, 16, 17, 18)

    fun seventhCategoryIds(): IntArray = intArrayOf(0, 19, 20, 21)

    fun eighthCategoryIds(): IntArray = intArrayOf(0, 22, 23, 24, 25)

    // the preview of the category at this position of the list: its first effect
    fun getFilterConfig(position: Int): String {
        val ids = when (position) {
            0 -> return effectConfigs[0]
            1 -> firstCategoryIds()
            2 -> secondCategoryIds()
            3 -> thirdCategoryIds()
            4 -> fourthCategoryIds()
            5 -> fifthCategoryIds()
            6 -> sixthCategoryIds()
            7 -> seventhCategoryIds()
            8 -> eighthCategoryIds()
            else -> firstCategoryIds()
        }
        return effectConfigs[ids[1]]
    }
}
